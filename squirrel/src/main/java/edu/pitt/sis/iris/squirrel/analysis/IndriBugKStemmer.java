package edu.pitt.sis.iris.squirrel.analysis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Indri's original one has a bug with terms in the "exception" vocabulary combined with suffix "ing" that it stems wrongly.
 */
public class IndriBugKStemmer {
	/**
	 * When set, getStem prints the term after each rule stage to stdout, tagged 1 to 18.
	 */
	static boolean debug = false;
	/**
	 * Filled by the constructor, which the static field below runs during class initialization.
	 * Static fields initialize in textual order, so an initializer here placed after that field
	 * would overwrite the map.
	 */
	private static Map<String, String> special_cases;
	private static final IndriBugKStemmer stemmer = new IndriBugKStemmer();
	/**
	 * Terms of this length or longer are returned lowercased and unstemmed.
	 */
	public static final int MAX_WORD_LENGTH = 25;
	
	/**
	 * Special cases bypass every rule, and lookup is on the lowercased term. A null term throws
	 * NullPointerException.
	 */
	public static String stem(String term){
		term = term.toLowerCase();
		String special = special_cases.get(term);
		return (special == null) ? stemmer.getStem(term) : special;
	}
	
	/**
	 * ASCII letters only. A digit, hyphen or accented letter anywhere makes getStem return the
	 * term unstemmed.
	 */
	private static boolean isalpha(String s) {
		for (int i=0; i<s.length(); i++) {
			if (!isalpha(s.charAt(i))) return false;
		}
		return true;
	}
	
	private static boolean isalpha(char c) {
		return (c>='a' && c<='z') || (c>='A' && c<='Z');
	}
	
	/**
	 * True when the last two characters are equal and the last is a consonant: "batt" is true,
	 * "bee" is false.
	 */
	private static boolean hasDoubleConsonant(String s) {
		if (s.length() >= 2 && 
				s.charAt(s.length()-1) == s.charAt(s.length()-2) &&
				isConsonant(s, s.length()-1))
			return true;
		else
			return false;
	}
	
	/**
	 * Resource paths are relative, so they resolve against this class's package. A missing
	 * resource gives a null stream, which the reader constructor rejects with
	 * NullPointerException. That is not caught here, so class initialization fails.
	 */
	private IndriBugKStemmer() {
		special_cases = new HashMap<String, String>();
		special_cases.put("blathered", "blather");
		special_cases.put("auditioned", "audition");
		special_cases.put("interpretter", "interpret");
		special_cases.put("souther", "south");
		
		exception = new HashSet<String>();
		dict = new HashMap<String, String>();
		try{
			loadException(exception, "resources/kstem.exceptions");
			// Headwords and exceptions map to themselves, so the final lookup in getStem returns
			// them as they are.
			loadWords(dict, "resources/kstem.headwords");
			loadWords(dict, "resources/kstem.exceptions");
			// Loaded last because put replaces earlier entries: a conflation overrides a word's
			// self-mapping with its root.
			loadDicts(dict, "resources/kstem.conflations");
			
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	private Set<String> exception;
	private Map<String, String> dict;
	
	/**
	 * Lines are trimmed, blank lines are skipped, and duplicate words collapse into one set entry.
	 */
	private void loadException(Set<String> words, String path_resource) throws IOException{
		InputStream instream = this.getClass().getResourceAsStream(path_resource);
		BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
		String line = reader.readLine();
		while(line != null){
			line = line.trim();
			if(line.length() > 0)
				words.add(line);
			line = reader.readLine();
		}
		reader.close();
		instream.close();
	}
	
	private void loadWords(Map<String, String> dict, String path_resource) throws IOException{
		InputStream instream = this.getClass().getResourceAsStream(path_resource);
		BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
		String line = reader.readLine();
		while(line != null){
			line = line.trim();
			if(line.length() > 0)
				dict.put(line, line);
			line = reader.readLine();
		}
		reader.close();
		instream.close();
	}
	
	/**
	 * Each non-empty line must split into exactly two whitespace-separated fields, variant then
	 * root. Lines are not trimmed, so leading whitespace gives an empty first field and fails. One
	 * bad line aborts the load with IOException.
	 */
	private void loadDicts(Map<String, String> dict, String path_resource) throws IOException{
		InputStream instream = this.getClass().getResourceAsStream(path_resource);
		BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
		String line = reader.readLine();
		while(line != null){
			if(line.length() > 0){
				String[] splits = line.split("\\s+");
				if(splits.length != 2)
					throw new IOException("Error in loading dictionary files for kstemmer: "+ line);
				else
					dict.put(splits[0], splits[1]);
			}
			line = reader.readLine();
		}
		reader.close();
		instream.close();
	}
	
	private String getStem(String term){
		String orgterm = term.toLowerCase();
		// Short, overlong or non-alphabetic terms are returned lowercased without any rule
		// applied.
		if(term.length() <= 2 || term.length() >= MAX_WORD_LENGTH || !isalpha(term))
			return orgterm;
		//transfer query term to lower case
		term = term.toLowerCase();
		
		//KstemLookup
		if(!dict.containsKey(term)){
			// Each stage runs only if the previous result is not a dictionary key, and it gets
			// that result, not the original term. Reordering the stages changes the stems.
			if(debug)	System.out.println("1\t"+ term);
			//Plural
			term = plural(term);
			if(!dict.containsKey(term)){
				if(debug)	System.out.println("2\t"+ term);
				//past_tense
				term = past_tense(term);
				if(!dict.containsKey(term)){
					if(debug)	System.out.println("3\t"+ term);
					//aspect
					term = aspect(term);
					if(!dict.containsKey(term)){
						if(debug)	System.out.println("4\t"+ term);
						//ity_endings
						term = ity_endings(term);
						if(!dict.containsKey(term)){
							if(debug)	System.out.println("5\t"+ term);
							//ness_endings
							term = ness_endings(term);
							if(!dict.containsKey(term)){
								if(debug)	System.out.println("6\t"+ term);
								//ion_endings
								term = ion_endings(term);
								if(!dict.containsKey(term)){
									if(debug)	System.out.println("7\t"+ term);
									//er_and_or_endings
									term = er_and_or_endings(term);
									if(!dict.containsKey(term)){
										if(debug)	System.out.println("8\t"+ term);
										//ly_endings
										term = ly_endings(term);
										if(!dict.containsKey(term)){
											if(debug)	System.out.println("9\t"+ term);
											//al_endings
											term = al_endings(term);
											if(!dict.containsKey(term)){
												if(debug)	System.out.println("10\t"+ term);
												//ive_endings
												term = ive_endings(term);
												if(!dict.containsKey(term)){
													if(debug)	System.out.println("11\t"+ term);
													//ize_endings
													term = ize_endings(term);
													if(!dict.containsKey(term)){
														if(debug)	System.out.println("12\t"+ term);
														//ment_endings
														term = ment_endings(term);
														if(!dict.containsKey(term)){
															if(debug)	System.out.println("13\t"+ term);
															//ble_endings
															term = ble_endings(term);
															if(!dict.containsKey(term)){
																if(debug)	System.out.println("14\t"+ term);
																term = ism_endings(term);
																if(!dict.containsKey(term)){
																	if(debug)	System.out.println("15\t"+ term);
																	term = ic_endings(term);
																	if(!dict.containsKey(term)){
																		if(debug)	System.out.println("16\t"+ term);
																		term = ncy_endings(term);
																		if(!dict.containsKey(term)){
																			if(debug)	System.out.println("17\t"+ term);
																			term = nce_endings(term);
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		//Lookup the dictionary one more time to get root-form for some specific words
		if(debug)	System.out.println("18\t"+ term);
		// A found word maps to its root (itself unless a conflation says otherwise). Otherwise the
		// rewritten term stands.
		if(dict.containsKey(term))	return dict.get(term);
		else									return term;
	}
	
	private String plural(String term){
		if(term.endsWith("s")){
			// "ponies" becomes "pony" unless "ponie" is a dictionary word.
			if(term.length() > 3 && term.endsWith("ies")){  
				// "ies" => "y" if the original word is not in the dictionary.
				String singular = term.substring(0, term.length()-1);
				if(dict.containsKey(singular))	return singular;			// "ies" => "ie", if the original word is in the dictionary but doesn't end in "ies"
		          		
				if(term.length() > 3) return ( term.substring(0, term.length()-3) + "y");		// "ies" => "y"
			}else if(term.endsWith("es")){
				// first try "es" => "e"
				String singular = term.substring(0, term.length()-1);
				// The "sse" guard stops "classes" from becoming "classe"; the "es" drop below then
				// gives "class" if it is listed.
				if(dict.containsKey(singular) && singular.length() > 1 && !singular.endsWith("sse"))
					return singular;
				
				// if original word is in dictionary, return it
				// this catches most words ending in "es"--e.g. axes
				singular = term.substring(0, term.length()-2);
				if(dict.containsKey(singular))	return singular;
				
				// otherwise only the "s" is removed
				// e.g. "cheeses" => "cheese" not "chees"
		    	
				return term.substring(0, term.length()-1);
			}else{
				// "s" => "" if length > 3 and not ending in "ss" and not ending in "ous"
				// this leaves a lot of words ending in "s" intact
				if( (term.length() > 3) && !term.endsWith("ss") && !term.endsWith("ous") )
					return term.substring(0, term.length()-1);
			}
		}
		return term;
	}
	
	private String past_tense(String term){
		// Terms of four letters or fewer are never treated as past tense.
		if (term.length() <= 4)  return term;

		if (term.endsWith("ied")) {
		// "ied" => "y" if the original word is not in the dictionary.
	        String stem = term.substring(0, term.length()-1);
		if(dict.containsKey(stem))	return stem;	// "ied" => "ie", if that word is in the dictionary
		return (term.substring(0, term.length()-3)+"y");	// "ied" => "y"
	      }

	      // handle regular past tense forms--e.g. "ed"
	      if (term.endsWith("ed") && hasVowel(term, 0, term.length()-2)) {

		  // first try "ed" -> "e"
		String stem = term.substring(0, term.length()-1);
		// Words in the exception list are not accepted as the "ed" to "e" result.
		if(dict.containsKey(stem) && !exception.contains(stem))  return stem;  // word matched in dictionary

	        stem = term.substring(0, term.length()-2);
		// if original word is in dictionary, return it
		// this catches most "ed's"
		if(dict.containsKey(stem) ) return stem;

		// if word ends in a double consonant
		// then remove one of the consonants
		// this catches cases like "bopped", "batted"
		if(hasDoubleConsonant(stem)){
			// remove one of the consonants
			String temp_stem = stem.substring(0,stem.length()-1);  // crop letter off
			// if the cropped word is in the dictionary return .. eg "robbed", "mapped"
			if(dict.containsKey(temp_stem))  return temp_stem;
			else return stem;
		}else{
			// if word was not cropped, add 'e'
			// this catches cases like "liked", "hoped"
			// to avoid overstemming, return the original term
			//  if the word begins with "un" -- "unscrewed" etc
			if(stem.startsWith("un"))	return term;
			// "hoped": stem "hop" has no double consonant, so this gives "hope".
			stem = stem + "e";
			return stem; 
		}
	      }

	    	return term;
	}
	
	private String aspect(String term){
	  // handle "ing" aspect  	
		if (term.length() <= 5) return term;

		// Only terms longer than five letters with a vowel before "ing" are changed.
		if (term.endsWith("ing") && hasVowel(term, 0, term.length() - 3)) {
			// try replacing 'ing' with 'e'
			String stem = term.substring(0, term.length() - 3) + "e";
			// The exception list blocks "ing" to "e" here; this is the case the class comment
			// refers to.
			if (dict.containsKey(stem) && !exception.contains(stem))
				return stem;

			// check word without the "ing"
			stem = term.substring(0, term.length() - 3);
			if (dict.containsKey(stem))
				return stem;

			// if word ends in a double consonant
			// then remove one of the consonants
			// this catches cases like "bopping", "batting"
			if (hasDoubleConsonant(stem)) {
				// "batting" gives "batt", then "bat" if listed, else "batt".
				String temp_stem = stem.substring(0, stem.length() - 1);
				if (dict.containsKey(temp_stem))
					return temp_stem;
				else
					return stem;
			}
			// two trailing consonants: keep the word without "ing"
			if (stem.length() >= 2
					&& isConsonant(stem, stem.length() - 1)
					&& isConsonant(stem, stem.length() - 2))
				return stem;
			// "walking" keeps "walk" through the two-consonant rule above, while "hoping" reaches
			// this line as "hope".
			return stem+"e";
		}
		return term;
	}

	private String ity_endings(String term){
		if (term.endsWith("ity")) {

	        // stem the word
	        // then apply the e-rule
	        // e.g. "nationality", "effectivity"
	 
			String stem = term.substring(0, term.length() - 3);
			if (dict.containsKey(stem))  return stem;
			String stem_e = stem + "e";
			if (dict.containsKey(stem_e))	 return stem_e;
			 
		          // Additional case -- especially words ending in "bility".  If
		          // word wasn't in dictionary, try changing "ility" to "le".
			if (term.length() >= 5 && term.endsWith("ility")) {
		        	// "probability" becomes "probable" whether or not it is listed.
		        	String new_word1 = term.substring(0,term.length()-5) + "le";
		        	return new_word1;
			}
			// "activity" becomes "active".
			if (term.length() >= 5  && term.endsWith("ivity")) {
			        String new_word1 = stem + "e";
			        return new_word1;
			}
			// "reality" becomes "real".
			if (term.length() >= 5  && term.endsWith("ality")) {
			        return stem;
			}

			// return the word, if it is in the dictionary
			if (dict.containsKey(term))  return term;
			// otherwise return the cropped word
			else if (stem.length() >  0)	return stem;
		}

	    return term; 
	}

	private String ness_endings(String term){
		// The length check guarantees charAt(length - 5) is in range. "happiness" becomes "happy".
		if (term.length() > 4 && term.endsWith("ness")) {
			// remove ness, leave y if preceded by i
			String stem;
			if (term.charAt(term.length() - 5) == 'i')
				stem = term.substring(0, term.length() - 5) + "y";
			else
				stem = term.substring(0, term.length() - 4);
			return stem;
		}
		return term;
	}

	private String ion_endings(String term){
		String stem;
		  if (term.length() > 5) {
		    // This is the term minus its last five letters, the base for the "ization", "ition"
		    // and "ation" rules.
		    stem  = term.substring(0, term.length()-5); // stem "x" in "xation"

		    if (term.length() > 7 && term.endsWith("ization")) {
		        // "organization" becomes "organize" without a dictionary check.
		        stem = stem + "e";		// ization -> ize
		        return stem;
		      }

		    if (term.endsWith("ition")) {
		        stem = stem + "e";		// ition -> ite
		        if (dict.containsKey(stem))  return stem;
		      }

		    if (term.endsWith("ation")) {
		        // "creation" gives "cre" + "ate" = "create".
		        stem = stem + "ate";	// ation -> ate
		        if (dict.containsKey(stem))  return stem;
		        stem = term.substring(0, term.length() - 5) + "e";  // ation -> e
		        if (dict.containsKey(stem))  return stem;
		    	stem = term.substring(0, term.length() - 5);		// ation -> ""
		        if (dict.containsKey(stem))  return stem;
		      }

		      // e.g. "fication" -> "fy" 
		      if (term.endsWith("ication")) {
		        // "classification" becomes "classify" if listed.
		        stem = term.substring(0, term.length()-7) + "y";
		        if (dict.containsKey(stem))  return stem;
	      }
		}

		      // MIXED form words
		if (term.endsWith("ion")) {
			stem = term.substring(0, term.length() - 3);
			String new_word1 = stem + "e";			// ion -> e
			if (dict.containsKey(new_word1))
				return new_word1;
			// "ion" -> ""
			else if (dict.containsKey(stem))
				return stem;
		}
		return term;
	}

	private String er_and_or_endings(String term){
		String stem, new_word1, orgterm = term;
		// "organizer" becomes "organize".
		if (term.length() > 4 && term.endsWith("izer")) {
			return term.substring(0, term.length() - 1);
		}

		// handle regular "er" . "or" aspect  
		if (term.endsWith("er") || term.endsWith("or")) {

		    	stem = term.substring(0, term.length() - 2);
		          // if word ends in a double consonant
		          // then remove one of the consonants and stem
		          // this catches things like "batter", "bitter", "flatter"

			if (hasDoubleConsonant(stem)) {
				new_word1 = stem.substring(0, stem.length() - 1);
				if (dict.containsKey(new_word1))
					return new_word1;
			}

			// Rules are applied in order: *i* replace by y, drop e, add e, drop nothing
			if (stem.endsWith("i")) { 		// ending began with i + "er"
				// "happier" gives "happy" if listed.
				new_word1 = stem.substring(0, stem.length() - 1) + "y"; // i to y
				if (dict.containsKey(new_word1)) 	// try looking it up
					return new_word1;

				new_word1 = stem + "er";
				term = new_word1;
			}

		          // drop the trailing 'e' of the stem
			if (stem.endsWith("e")) {
				new_word1 = stem.substring(0, stem.length() - 1);
				if (dict.containsKey(new_word1)) {
					return new_word1;
				}
			}

			new_word1 = stem + "e";
			if (dict.containsKey(new_word1)) {
				return new_word1;
			}
			else if (dict.containsKey(stem))
				return stem;
			else {
				new_word1 = stem + "e";
				if (dict.containsKey(new_word1))
					return new_word1;
			}
		}
	    // With no dictionary match, the input is returned unchanged.
	    return orgterm;
	}
	
	private String ly_endings(String term){
		String stem;
		if (term.endsWith("ly")) {

			stem = term.substring(0, term.length() - 2);

			// words with "ly" in dictionary eg. "apply"
			String new_word1 = stem + "le";
			if (dict.containsKey(new_word1))
				return new_word1;
			else if (dict.containsKey(stem))
				return stem;

			// "finally" becomes "final" even if unlisted.
			if (term.length() >= 4 && term.endsWith("ally"))
				return stem;
			if (term.length() >= 4 && term.endsWith("ably")) {
				// "probably" becomes "probable" even if unlisted.
				new_word1 = stem + "le";
				return new_word1;
			}

			if (term.endsWith("ily")) {
				// "happily" gives "happy" if listed.
				new_word1 = stem.substring(0, stem.length() - 1) + "y";
				if (dict.containsKey(new_word1))
					return new_word1;
			}
			// otherwise return the cropped word
			if (stem.length() > 0)
				return stem;

		}
	    return term;
	}

	private String al_endings(String term){
		String stem, new_word1, orgterm = term;

		// handle "al" endings
		if (term.endsWith("al")) {
			stem = term.substring(0, term.length() - 2);

			if (dict.containsKey(stem))
				return stem;

			if (hasDoubleConsonant(stem)) {
				new_word1 = stem.substring(0, stem.length() - 1);
				if (dict.containsKey(new_word1))
					return new_word1;
			}

			new_word1 = stem + "e";
			if (dict.containsKey(new_word1))
				return new_word1;

			new_word1 = stem + "um";
			if (dict.containsKey(new_word1))
				return new_word1;

			if (stem.endsWith("ic")) {	// ial where ic preceded al 
				String new_word2 = stem.substring(0, stem.length() - 2);
				if (dict.containsKey(new_word2))
					return new_word2;
				new_word1 = new_word2 + "y";
				if (dict.containsKey(new_word1))
					return new_word1;
				return stem;			// i.e. "scenical" -> "scenic"
			}

			if (stem.endsWith("i")) {
				new_word1 = stem.substring(0, stem.length() - 1);
				if (dict.containsKey(new_word1))
					return new_word1;
			}
		}
		return orgterm;
	}

	private String ive_endings(String term){
		String stem, new_word1, new_word2;
		if (term.endsWith("ive")) {
	        	stem = term.substring(0, term.length() - 3);
	        	if (dict.containsKey(stem))  return stem;

	        	new_word1 = stem + "e";
	        	if (dict.containsKey(new_word1))	return new_word1;
	        	else if (term.endsWith("ative")) {
		          		      // special case: create -> creat -> create
	        		new_word1 = term.substring(0, term.length() - 5);
        			new_word2 = new_word1 + "e";
  		        	if (dict.containsKey(new_word2))  return new_word2;
	        		if (dict.containsKey(new_word1))  return new_word1;
	        	}
	        	// "ive" -> "ion"
	        	new_word1 = stem + "ion";
	        	if (dict.containsKey(new_word1))  return new_word1;
	        	else return term;
	      }
	 return term;      
	}

	private String ize_endings(String term){
	      if (term.endsWith("ize")) {

	        // candidate stem: the word without "ize"
	        // tried as is, without a doubled final consonant, then with an added 'e'

	    	String stem = term.substring(0, term.length() - 3);

			if (dict.containsKey(stem))
				return stem; // i.e. noun or adjective of same orthography
			if (hasDoubleConsonant(stem)) {
				String temp_stem = stem.substring(0, stem.length() - 1);
				if (dict.containsKey(temp_stem)) return temp_stem;
			}
			String stem_e = stem + "e";
		    if (dict.containsKey(stem_e)) return stem_e;
		    return term;
		}  
		return term;     
	}

	private String ment_endings(String term){
		String stem;
		if (term.endsWith("ment")) {

	        	stem = term.substring(0, term.length() - 4);
	        	if (dict.containsKey(stem))  return stem;
		}
		return term;
	}

	private String ble_endings(String term){
		if (term.endsWith("able") || term.endsWith("ible")) {
			String stem, new_word1;

			// This drops only "ble", so the stem keeps its "a" or "i".
			stem = term.substring(0, term.length()-3); // stem the word
			if (dict.containsKey(stem))	return stem;

			if(hasDoubleConsonant(stem)) {
				new_word1 = stem.substring(0,stem.length()-1);
				if (dict.containsKey(new_word1))
		        	return new_word1;
			}

			// also to get desolv + ate etc.
			new_word1 = term.substring(0, term.length()-4) + "e";
			if (dict.containsKey(new_word1)) return new_word1;
			else new_word1 = term.substring(0, term.length()-4) + "ate";
			if (dict.containsKey(new_word1)) return new_word1;
			else return term;  }
		return term;
	}

	private String ism_endings(String term){
		// Stripped without any dictionary check: "realism" becomes "real".
		if (term.length() > 3 && term.endsWith("ism")) {
			return term.substring(0, term.length() - 3);
		}
		return term;		
	}

	private String ic_endings(String term){
	      String stem, new_word1;
	      if (term.endsWith("ic")) {
	    	  	stem = term.substring(0, term.length() - 2);
		    	// The adjective with "al" appended is tried first, so "historic" gives
		    	// "historical" if listed.
		    	new_word1 = term + "al";
		    	if (dict.containsKey(new_word1))	return new_word1;
		    	new_word1 = stem + "y";
		    	if (dict.containsKey(new_word1))	return new_word1;
		    	new_word1 = stem + "e";
		    	if (dict.containsKey(new_word1))	return new_word1;
		    	else if (dict.containsKey(stem))	return stem;
		      }
	    return term;
	}

	private String ncy_endings(String term){
		String stem, new_word1;
		if (term.endsWith("ancy") || term.endsWith("ency")) {
			stem = term.substring(0, term.length() - 3);
			new_word1 = stem + "nt";		// ncy -> nt e.g. decadency -> decadent
			if (dict.containsKey(new_word1))  return new_word1;

			new_word1 = stem + "nce"; 	// ncy -> nce e.g. redundancy -> redundance
			// Returned even if unlisted. getStem then passes it to nce_endings when it is not a
			// dictionary key.
			return new_word1;
		}  
		return term;
	}

	private String nce_endings(String term){
		String stem, new_word1;
		if (term.endsWith("ence") || term.endsWith("ance")) {
			stem = term.substring(0, term.length() - 4);
			// "interference" gives "interfere" if listed.
			new_word1 = stem + "e";		// nce -> e
			if (dict.containsKey(new_word1))  return new_word1;

			new_word1 = term.substring(0, term.length()-4);
			if (dict.containsKey(new_word1))  return new_word1;

			return term;
		}
		return term;
	}

	/**
	 * Any character other than a, e, i, o, u and 'y' counts as a consonant; input is lowercased
	 * before it gets here. A leading 'y' is a consonant; elsewhere 'y' after a consonant counts as
	 * a vowel ("fly").
	 */
	private static boolean isConsonant(String string, int position) {
		char ch = string.charAt(position);

		if (ch == 'a' || ch == 'e' || ch == 'i' || ch == 'o' || ch == 'u') { 
			return false;
		}

		if (ch == 'y' && position != 0) {	// 'y' after a vowel is a consonant
			char ch_before = string.charAt(position - 1);
			if (ch_before == 'a' || ch_before == 'e' || ch_before == 'i' ||
					ch_before == 'o' || ch_before == 'u') {
				return true;
			}
			else return false;
		}

		return true;
	}

private static boolean isVowel(String word, int position) {
	return(!isConsonant(word, position));
}

/**
 * The range is half-open: it checks positions ixbg up to but not including ixed.
 */
private static boolean hasVowel(String word, int ixbg, int ixed) {
	for (int ix = ixbg; ix < ixed ; ix++) {
		if(isVowel(word, ix))   return true;
	}
	return false;
}

}

/*
 * Builds a Lucene index of conditional word counts using an external sort. collect accumulates
 * counts per condition and word in sorted in-memory maps. When the number of distinct pairs
 * reaches the buffer limit, the buffer is written as a numbered part file under dir/tmp and
 * cleared. close flushes the last buffer and merges all parts condition by condition into one
 * Lucene document per condition, optionally adding one document per bigram. It then deletes the
 * tmp directory.
 */
package edu.pitt.sis.iris.squirrel.lm.index;

import edu.pitt.sis.iris.squirrel.Squirrel;
import edu.pitt.sis.iris.squirrel.analysis.TextAnalyzer;
import edu.pitt.sis.iris.utils.ByteUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class BigramIndexWriter {

	public static final String INDEX_FIELD_NAME_CONDITION = "condition";
	public static final String INDEX_FIELD_NAME_LENGTH    = "length";
	public static final String INDEX_FIELD_NAME_SAMPLE    = "sample";

	public static final String INDEX_FIELD_NAME_BIGRAM = "bigram";
	public static final String INDEX_FIELD_NAME_FREQ   = "freq";
	

	/**
	 * This limits distinct (condition, word) pairs held in memory, not summed counts.
	 */
	public static final int DEFAULT_MAX_BUFFER_SIZE_BIGRAM = 4194304; 
	
	private File dir;
	private File dir_tmp;
	
	private int max_buffer_size_bigram;
	private int cur_buffer_size_bigram;
	/**
	 * Id of the next part file; at merge time it equals the number of parts written.
	 */
	private int  cur_buffer_bigram_partid;
	private TreeMap<String, TreeMap<String, Long>> buffer_bigram;
	
	/**
	 * Read only during the merge, so changing it at any point before close decides whether
	 * per-bigram documents are written.
	 */
	private boolean indexIndividualBigrams;
	
	public BigramIndexWriter(String path_dir) { this( new File(path_dir) ); }
	public BigramIndexWriter(String path_dir, boolean indexIndividualBigrams) { this( new File(path_dir), indexIndividualBigrams ); }
	public BigramIndexWriter(String path_dir, int max_buffer_bigram) { this( new File(path_dir), max_buffer_bigram ); }
	public BigramIndexWriter(String path_dir, int max_buffer_bigram, boolean indexIndividualBigrams) { this( new File(path_dir), max_buffer_bigram, indexIndividualBigrams ); }
	public BigramIndexWriter(File dir) { this( dir, DEFAULT_MAX_BUFFER_SIZE_BIGRAM ); }
	public BigramIndexWriter(File dir, boolean indexIndividualBigrams) { this( dir, DEFAULT_MAX_BUFFER_SIZE_BIGRAM, indexIndividualBigrams ); }
	public BigramIndexWriter(File dir, int max_buffer_bigram) { this(dir, max_buffer_bigram, false); }
	public BigramIndexWriter(File dir, int max_buffer_bigram, boolean indexIndividualBigrams) { 
		this.dir = dir;
		// Creates the index directory and its tmp subdirectory one level each, so the parent of
		// dir must already exist.
		if (!dir.exists()) dir.mkdir();
		dir_tmp = getDirTmp(this.dir);
		if (!dir_tmp.exists()) dir_tmp.mkdir();
		
		max_buffer_size_bigram = max_buffer_bigram;
		cur_buffer_bigram_partid = 0;
		cur_buffer_size_bigram = 0;
		buffer_bigram = new TreeMap<String, TreeMap<String, Long>>();
		
		this.indexIndividualBigrams = indexIndividualBigrams;
	}
	
	public boolean indexIndividualBigrams() { return indexIndividualBigrams; }
	public void setIndexIndividualBigrams(boolean indexIndividualBigrams) { this.indexIndividualBigrams = indexIndividualBigrams; }
	
	/**
	 * Synchronized on the writer. Example with a limit of 3: (a,x,1), (a,x,2), (a,y,1) leave
	 * a={x:3,y:1} at size 2. Then (b,x,1) makes size 3, so the buffer is flushed to tmp.0 and the
	 * part id becomes 1. A repeat pair adds to its entry without growing the size.
	 */
	public synchronized void collect(String condition, String word, Long freq) throws IOException {
		if ( !buffer_bigram.containsKey(condition) ) {
			buffer_bigram.put(condition, new TreeMap<String, Long>());
		}
		TreeMap<String, Long> bigramFreqs = buffer_bigram.get(condition);
		if ( !bigramFreqs.containsKey(word) ) {
			bigramFreqs.put(word, freq);
			cur_buffer_size_bigram++;
		}
		else {
			bigramFreqs.put( word, bigramFreqs.get(word) + freq );
		}
		
		if ( cur_buffer_size_bigram >= max_buffer_size_bigram ) {
			flush_buffer_bigram();
		}
	}
	
	/**
	 * Writes a long condition count, then per condition a UTF condition, a long word count and UTF
	 * word with long count pairs. Both map levels are TreeMaps, so every part is sorted by
	 * condition and by word, which the merge relies on. writeUTF throws if a string encodes to
	 * more than 65535 bytes.
	 */
	private void flush_buffer_bigram() throws IOException {
		File fbuf = getFileTmp(dir, cur_buffer_bigram_partid);
		DataOutputStream out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream(fbuf) ) );
		try {
			out.writeLong( buffer_bigram.size() );
		
			for (String condition : buffer_bigram.keySet()) {
				out.writeUTF(condition);
				TreeMap<String, Long> bigramFreqs = buffer_bigram.get(condition);
				out.writeLong( bigramFreqs.size() );
				for (String bigram : bigramFreqs.keySet()) {
					out.writeUTF(bigram);
					out.writeLong( bigramFreqs.get(bigram) );
				}
			}
		} finally {
			out.close();
		}
		buffer_bigram.clear();
		cur_buffer_size_bigram = 0;
		cur_buffer_bigram_partid++;
	}
	
	public void close() throws IOException {
		// Flushes even an empty buffer, so at least one part always exists. A part with zero
		// conditions gets a null head in the merge and contributes nothing.
		flush_buffer_bigram();
		merge_bigram_index();
		FileUtils.deleteDirectory(dir_tmp);
	}
	
	// merges the sorted temporary parts condition by condition into the lucene index
	private void merge_bigram_index() throws IOException {
		BigramStatElement[] element = new BigramStatElement[cur_buffer_bigram_partid];
		DataInputStream[]  data = new DataInputStream[cur_buffer_bigram_partid];
		long[] size = new long[cur_buffer_bigram_partid];
		long[] pos  = new long[cur_buffer_bigram_partid];
		
		try {
			// Each part's first condition block is read as its head; element[i] stays null for a
			// part with no conditions.
			for (int i = 0; i < cur_buffer_bigram_partid; i++) {
				data[i] = new DataInputStream( new BufferedInputStream( new FileInputStream( getFileTmp(dir, i) ) ) );
				size[i] = data[i].readLong();
				pos[i]  = 0;
			
				if ( pos[i] < size[i] ) {
					element[i] = new BigramStatElement();
					element[i].condition = data[i].readUTF();

					element[i].bigramFreqs = new TreeMap<String, Long>();
				
					long bigramSize = data[i].readLong();
					for (int j = 0; j < bigramSize; j++) {
						String bigram = data[i].readUTF();
						long   freq   = data[i].readLong();
						element[i].bigramFreqs.put(bigram, freq);
					}
				
					pos[i]++;
				}
			}
		
			Directory dirix = FSDirectory.open(dir);
			TextAnalyzer analyzer = TextAnalyzer.get("no tk", "no case", "no stop", "no stem");
			IndexWriterConfig config = new IndexWriterConfig(Squirrel.LUC_VER, analyzer);
			// CREATE replaces any index already in dir instead of adding to it.
			config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
			IndexWriter ixwriter = new IndexWriter(dirix, config);
		
			try {
				// K-way merge: next returns the smallest head condition, and every part whose head
				// equals it is summed and advanced. A part becomes null once its last block is
				// consumed. Each part holds a condition at most once and in sorted order, so each
				// condition yields exactly one document. Example: heads a (part 0) and b (part 1)
				// give a first, and only part 0 advances.
				String condition = next(element);
				while ( condition != null ) {
					TreeMap<String, Long> bigramFreq = new TreeMap<String, Long>();
			
					for (int i = 0; i < cur_buffer_bigram_partid; i++) {
						if ( element[i] == null ) continue;
						if ( condition.equals( element[i].condition ) ) {
							TreeMap<String, Long> freq = element[i].bigramFreqs;
							for (String bigramtm : freq.keySet()) {
								long curr_val = ( bigramFreq.containsKey(bigramtm) ) ? bigramFreq.get(bigramtm) : 0;
								bigramFreq.put( bigramtm, curr_val + freq.get(bigramtm) );
							}
					
							if ( pos[i] < size[i] ) {
								element[i].condition = data[i].readUTF();
								element[i].bigramFreqs.clear();
						
								long bigramSize = data[i].readLong();
								for (int j = 0; j < bigramSize; j++) {
									String w = data[i].readUTF();
									long   f = data[i].readLong();
									element[i].bigramFreqs.put(w, f);
								}
						
								pos[i]++;
							}
							else {
								element[i] = null;
							}
						}
					}
			
					// The sum of the merged counts, stored as the condition's length and returned
					// by BigramIndexReader.bigramFreq(condition).
					long totalFreq = 0;
					for (String word : bigramFreq.keySet()) {
						totalFreq += bigramFreq.get(word);
					}
			
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream outbytes = new DataOutputStream(bytes);
			
					// Sample layout decoded by BigramIndexReader.conditionSample: int word count,
					// long total, then UTF word and long count pairs in sorted word order.
					outbytes.writeInt( bigramFreq.size() );
					outbytes.writeLong( totalFreq );
			
					for (String word : bigramFreq.keySet()) {
						outbytes.writeUTF(word);
						outbytes.writeLong( bigramFreq.get(word) );
				
						String bigram = BigramIndexWriter.bigram(condition, word);
				
						if ( indexIndividualBigrams ) {
							Document doc = new Document();
							doc.add( new Field(INDEX_FIELD_NAME_BIGRAM, bigram, Field.Store.YES, Field.Index.NOT_ANALYZED, Field.TermVector.NO) );
							doc.add( new Field(INDEX_FIELD_NAME_FREQ, ByteUtils.toBytes( bigramFreq.get(word) ) ) );
							ixwriter.addDocument(doc);
						}
					}
			
					outbytes.close();
					bytes.close();
					bytes.toByteArray();
			
					Document doc = new Document();
					// Stored untokenized, so exact-term lookup and term enumeration in the reader
					// see the condition unchanged.
					doc.add( new Field(INDEX_FIELD_NAME_CONDITION, condition, Field.Store.YES, Field.Index.NOT_ANALYZED, Field.TermVector.NO) );
					doc.add( new Field(INDEX_FIELD_NAME_LENGTH, ByteUtils.toBytes(totalFreq) ) );
					doc.add( new Field(INDEX_FIELD_NAME_SAMPLE, bytes.toByteArray() ) );
					ixwriter.addDocument(doc);
			
					condition = next(element);
				}
			} finally {
				ixwriter.close();
				dirix.close();
			}
		} finally {
			// Part streams stay open until the whole merge has been written or has failed.
			for (int partid = 0; partid < cur_buffer_bigram_partid; partid++) {
				if ( data[partid] != null ) data[partid].close();
			}
		}
	}
	
	// smallest condition among the current heads of all parts, or null when all are exhausted
	private String next(BigramStatElement[] element) throws IOException {
		String nextword = null;
		for (int i = 0; i < element.length; i++) {
			if ( element[i] == null ) continue;
			// Plain String.compareTo order, matching the TreeMap order the parts were written in.
			if ( nextword == null || nextword.compareTo(element[i].condition) > 0 ) {
				nextword = element[i].condition;
			}
		}
		return nextword;
	}
	
	private static class BigramStatElement {
		String condition;
		TreeMap<String, Long> bigramFreqs;
	}
	
	public static File getDirTmp(File dir) {
		return new File(dir, "tmp");
	}
	
	public static File getFileTmp(File dir, int partid) {
		return new File( getDirTmp(dir), "tmp." + partid );
	}
	
	/**
	 * Key for a single bigram, with the word before the condition: bigram("new", "york") gives
	 * "[york|new]".
	 */
	public static String bigram(String condition, String word) {
		return "[" + word + "|" + condition + "]";
	}
	
}

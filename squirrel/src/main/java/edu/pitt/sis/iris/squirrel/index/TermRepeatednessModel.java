/*
 * Builds and reads a Lucene index that stores, for each term of one field, the average over its
 * documents of a smoothed in-document probability, and serves those values as a unigram model. It
 * also re-estimates a sample's model against a noise model. buildIndexSmoothPerDoc writes the
 * index that the constructor later opens, and prob looks a word up by "term" and parses its "rep"
 * value. estimate calls estimateNew repeatedly until stable finds no change or maxLoop is reached.
 */
package edu.pitt.sis.iris.squirrel.index;

import edu.pitt.sis.iris.squirrel.Squirrel;
import edu.pitt.sis.iris.squirrel.analysis.TextAnalyzer;
import edu.pitt.sis.iris.squirrel.lm.model.MLEUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.UnigramModel;
import edu.pitt.sis.iris.squirrel.lm.sample.TreeMapUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;
import edu.pitt.sis.iris.squirrel.utils.IndexUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Document length and / or Term smoothing, build an index to store smoothed frequency.
 * Field: "term", unanalyzed, store, no TV
 * Field: "rep", not indexed, stored, no TV
 */
public class TermRepeatednessModel implements UnigramModel {
  /**
   * Opened by the constructor and released together by close().
   */
  private Directory dirix = null;
  private IndexReader index = null;
  
  public static UnigramModel estimate(UnigramSample sample, UnigramModel noise, double weightNoise, double baseFreq, int maxLoop) throws IOException {
    // initial estimate:
    UnigramModel currEst = new MLEUnigramModel(sample);
    
    int loop = 0;
    // A maxLoop of zero or less means no limit, so the loop ends only when stable succeeds.
    while(maxLoop <= 0 || loop < maxLoop) {
      System.out.println(" >> current loop " + loop);
      UnigramModel newEst = estimateNew(sample, currEst, noise, weightNoise, baseFreq);
      // When the limit is reached instead, the last currEst is returned, which is the newest
      // estimate computed.
      if(stable(sample.words(), newEst, currEst))       return newEst;
      else                                              currEst = newEst;
      
      loop ++;
    }
    return currEst;
  }
  /**
   * Compares exact double values for just the words the iterator yields, so an empty iterator
   * gives true.
   */
  public static boolean stable(Iterator<String> words, UnigramModel stat1, UnigramModel stat2) throws IOException {
    while(words.hasNext()) {
      String word = words.next();
      if(stat1.prob(word) != stat2.prob(word))        return false;
    }
    return true;
  }
  private static UnigramModel estimateNew(UnigramSample sample, UnigramModel currentEst, UnigramModel repeatedness, double weightNoise, double baseFreq) throws IOException {
    TreeMapUnigramSample predictSample = new TreeMapUnigramSample(0.0);
    double predictLength = 0;
    
    double weightCurrEst = 1.0 - weightNoise;
    
    // for each term in the doc
    Iterator<String> seenwords = sample.words();
    while(seenwords.hasNext()) {
      String word = seenwords.next();
      double freq = sample.freq(word);
      double pbCurrEst = currentEst.prob(word);
      double pbNoise = repeatedness.prob(word);
      
      // predicted freq
      double predictFreq = baseFreq + (freq - baseFreq) *
                                      weightCurrEst * pbCurrEst / ( weightCurrEst * pbCurrEst + weightNoise * pbNoise );
      // Each frequency above baseFreq is scaled by the current model's share of the mixture. For
      // example, with baseFreq 1, freq 5, weightNoise 0.5, pbCurrEst 0.3 and pbNoise 0.1, the
      // share is 0.15/0.2 = 0.75, so predictFreq = 1 + 4*0.75 = 4. If both probabilities are 0,
      // the share is 0/0, which is NaN.
      predictSample.setFreq(word, predictFreq);
      predictLength += predictFreq;
    }
    // The length is set to the sum of the predicted frequencies, so the MLE model normalises over
    // exactly these values.
    predictSample.setLength(predictLength);
    
    return new MLEUnigramModel(predictSample);
  }
  public static void buildIndexSmoothPerDoc(SqIndexReader index, String field, String path_dir, double mu, double baseFreq) throws IOException {
    buildIndexSmoothPerDoc(index, field, new File(path_dir), mu, baseFreq);
  }
  public static void buildIndexSmoothPerDoc(SqIndexReader index, String field, File dir, double mu, double baseFreq) throws IOException {
    Directory dirix = FSDirectory.open(dir);
    Analyzer analyzer = TextAnalyzer.get("no tk"); // all unanalyzed
    IndexWriterConfig config = new IndexWriterConfig(Squirrel.LUC_VER, analyzer);  
    // CREATE mode replaces any index already in dir.
    config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
    IndexWriter writer = new IndexWriter(dirix, config);
    
    IndexReader in = index.mainIndexReader();
    UnigramModel corpusmodel = index.getCorpusModel(field);
    TermEnum terms = in.terms();
    int term_count = 0;
    try {
      while(terms.next()) {
        Term term = terms.term();
        if(!term.field().equals(field)) continue;
        
        ++ term_count;
        if(term_count % 10000 == 0)
          System.out.println(" >> Processed " + term_count + " terms ...");
        
        TermDocs docs = in.termDocs(term);
        double prob_summed = 0;
        double count_doc = 0;
        while(docs.next()) {
          int docid = docs.doc();
          // baseFreq is taken from both tf and the document length. For example, tf 3, length 100,
          // baseFreq 1, mu 1000 and corpus prob 0.001 give (2+1)/(99+1000) ≈ 0.00273.
          double tf = docs.freq() - baseFreq;
          double length = index.docLength(docid, field) - baseFreq;
          double tf_smoothed = tf + mu * corpusmodel.prob(term.text());
          double length_smoothed = length + mu;
          double prob = tf_smoothed / length_smoothed;
          prob_summed += prob;
          ++ count_doc;
        }
        docs.close();
        // A term left only in deleted documents is not stored, so prob() gives it 0.
        if(count_doc == 0) continue;
        // This averages only over the documents that hold the term, not over the whole collection.
        double prob_repeatedness = prob_summed / count_doc;
        
        // add to the index
        Document doc = new Document();
        doc.add(new Field("term", term.text(), Field.Store.YES, Field.Index.NOT_ANALYZED, Field.TermVector.NO));
        doc.add(new Field("rep", Double.toString(prob_repeatedness),
                Field.Store.YES, Field.Index.NO, Field.TermVector.NO));
        writer.addDocument(doc);
      }
    } finally {
      // The writer and directory close even if an error occurs. The reader from index is left open
      // for its owner.
      terms.close();
      writer.close();
      dirix.close();
    }
  }
  
  public TermRepeatednessModel(File dir) throws IOException {
    dirix = FSDirectory.open(dir);
    index = IndexReader.open(dirix);
  }
  
  public void close() throws IOException {
    index.close();
    dirix.close();
  }
  @Override
  public int numWords() throws IOException {
    // Counts the stored term documents, which is one per term written.
    return index.numDocs();
  }
  @Override
  public double prob(String word) throws IOException {
    int docid = IndexUtils.find(index, "term", word);
    // A non-negative id is treated as a hit. Any other result gives probability 0.
    if(docid >= 0) {
      Document doc = index.document(docid);
      double prob = Double.parseDouble(doc.get("rep"));
      return prob;
    }
    else  return 0;
  }
  @Override
  public Iterator<String> words() throws IOException {
    // word enumeration is not supported
    return null;
  }
}

/*
 * Builds a feedback term model from the top documents of a query-likelihood search and prints it.
 * main analyzes a fixed query, searches an index with Dirichlet smoothing, estimates a model from
 * the top 50 results with weight 0.5, and prints 50 entries of the sorted model. Each estimateSMM
 * overload wraps its arguments and funnels into the array version. That version pools the feedback
 * documents' samples into one sample, then calls ModelUtils.factorOut once per lambda against the
 * corpus model.
 */
package edu.pitt.sis.iris.squirrel.search;

import edu.pitt.sis.iris.squirrel.analysis.TextAnalyzer;
import edu.pitt.sis.iris.squirrel.index.SqIndexReader;
import edu.pitt.sis.iris.squirrel.lm.Smoothing;
import edu.pitt.sis.iris.squirrel.lm.model.SortedUnigramModel;
import edu.pitt.sis.iris.squirrel.lm.model.UnigramModel;
import edu.pitt.sis.iris.squirrel.lm.sample.TreeMapUnigramSample;
import edu.pitt.sis.iris.squirrel.lm.sample.UnigramSample;
import edu.pitt.sis.iris.squirrel.utils.ModelUtils;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;

public class MixQueryModel {

    public static void main(String[] args) {

        try {
        	
            Analyzer analyzer = TextAnalyzer.get("std tk", "kstem", "lc", "indri stop");
            
            String q1 = "International Organized Crime";
            
            UnigramModel m1 = ModelUtils.parseToModel(q1, analyzer);

            SqIndexReader index = new SqIndexReader("/home/researcher/Data/index.squirrel/trec.robust.04");

            try {
                // The 50 results returned here are what the topfb of 50 below draws on.
                SearchResults rs1 = SqSearchIndex.searchQL(index, "stem", m1, Smoothing.Dirichlet, 1500, 50);
                UnigramModel qm1 = estimateSMM(index, "stem", rs1, 50, 0.5);
                
                SortedUnigramModel qm = new SortedUnigramModel(qm1);
                System.out.println(qm.toString(50));
            } finally {
                // Runs in finally, so the index is closed even when the search or the estimate
                // throws.
                index.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    } // main
    
    public static UnigramModel estimateSMM(
    		SqIndexReader index, 
    		String field,
    		SearchResults fbdocs, 
    		int topfb,
    		double lambda
    		) throws IOException, InterruptedException {
    	
    	// Wraps the single lambda in a one-element array and returns the one model built for it.
    	return estimateSMM(index, field, fbdocs, topfb, new double[]{lambda})[0];
    }
    
    public static UnigramModel estimateSMM(
    		SqIndexReader index, 
    		String field,
    		int[] fbdocs, 
    		double lambda
    		) throws IOException, InterruptedException {
    	
    	return estimateSMM(index, field, fbdocs, new double[]{lambda})[0];
    }
    
    public static UnigramModel[] estimateSMM(
    		SqIndexReader index, 
    		String field,
    		SearchResults fbdocs, 
    		int topfb,
    		double[] lambdas
    		) throws IOException, InterruptedException {
    	
    	// Takes the document ids from rank 1 up to topfb, so only the best-ranked results feed the
    	// estimate.
    	int[] fbdocids = fbdocs.getResultDocid(1, topfb);   	
    	return estimateSMM(index, field, fbdocids, lambdas);
    	
    }
    
    public static UnigramModel[] estimateSMM(
    		SqIndexReader index, 
    		String field,
    		int[] fbdocids, 
    		double[] lambdas
    		) throws IOException, InterruptedException {
    	
    	// The feedback documents pooled into one sample; lambda is the background model's weight.
    	TreeMapUnigramSample pooled = new TreeMapUnigramSample();
    	for (int docid : fbdocids) {
    		UnigramSample doc = index.getDocSample(docid, field);
    		// Documents without a sample in this field are skipped and add nothing to the pool.
    		if (doc != null)
    			pooled.collectSample(doc);
    	}
    	// Runs after every document is collected and before factorOut reads the pooled sample.
    	pooled.setLength();
    	// Fetched once and shared by every lambda in the loop below.
    	UnigramModel background = index.getCorpusModel(field);
    	UnigramModel[] models = new UnigramModel[lambdas.length];
    	// models[ix] belongs to lambdas[ix], and all of them are built from the same pooled
    	// sample; an empty lambdas array gives an empty result.
    	for (int ix = 0; ix < lambdas.length; ix++)
    		models[ix] = ModelUtils.factorOut(pooled, background, lambdas[ix]);
    	return models;
    }
    
    
}

/*
 * Holds one query-document pair with a relevance rating and a feature map keyed by feature id, and
 * reads and writes two text formats. The loaders fill a map from query id to document id to
 * instance, creating an entry the first time a pair appears and adding features from later lines.
 * One format has seven tab-separated columns per feature, as toString prints; the other is the
 * LETOR line produced by toStringLetorFormat.
 */
package edu.pitt.sis.iris.squirrel.feature;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Formatter;
import java.util.Map;
import java.util.TreeMap;

public class Instance {	
	/**
	 * A single feature value; the label defaults to "n/a" when only an id and a value are given,
	 * as the LETOR reader does.
	 */
	static public class Feature {
		public Feature(int id, double value) { this("n/a", id, value); }
		public Feature(String label, int id, double value) {
			this.label = label;
			this.id = id;
			this.value = value;
		}
		public String label;
		public int id;
		public double value;
		@Override
		public String toString() {
			return "feature#" + id + "(" + label + "): " + value;
		}
	}
	
	public Instance(int docid, int rating) { this("n/a", "n/a", docid, rating); }
	public Instance(String docno, int docid, int rating) { this("n/a", docno, docid, rating); }
	public Instance(String qid, String docno, int docid, int rating) {
		this.qid = qid;
		this.docno = docno;
		this.docid = docid;
		this.rating = rating;
		this.features = new TreeMap<Integer, Feature>();
	}
	
	/**
	 * Merges only when the docids match and the query ids are equal or either is null; otherwise
	 * this instance is returned unchanged. Features missing here are copied in, and existing
	 * values are kept even when they differ; a different rating or feature value only prints a
	 * warning.
	 */
	public Instance update(Instance instance) {
		if (docid!=instance.docid) return this;
		if (qid!=null && instance.qid!=null && !qid.equals(instance.qid)) return this;
		boolean existConflict = false;
		if (this.rating!=instance.rating) existConflict = true;
		for (int fid : instance.features.keySet()) {
			Feature feature = instance.features.get(fid);
			if (this.features.containsKey(feature.id)) {
				if (this.features.get(feature.id).value!=feature.value) existConflict = true;
			} else {
				this.features.put(feature.id, feature);
			}
		}
		if (existConflict) {
			System.out.println(" >> warning: merging instances with conflicting information");
			System.out.println("    --> instance 1"); System.out.println(this.toString());
			System.out.println("    --> instance 2"); System.out.println(instance.toString());
		}
		return this;
	}
	
	@Override
	public String toString() {
		Formatter formatter = new Formatter();
		// The header starts with '#', so the static update skips it and this output can be read
		// back in.
		formatter.format("# qid=%s, docno=%s, docid=%d, rating=%d\n", qid, docno, docid, rating);
		for (int fid : this.features.keySet()) {
			Feature feature = this.features.get(fid);
			formatter.format("%s\t%s\t%d\t%d\t%s\t%d\t%f\n",
					qid, docno, docid, rating, feature.label, feature.id, feature.value);
		}
		return formatter.toString();
	}
	
	/**
	 * Parses one line with the columns qid, docno, docid, rating, label, feature id and value. The
	 * first line for a qid and docid fixes the docno and rating, and later lines only add or
	 * replace features by id. Blank lines and lines starting with '#' are ignored; a line without
	 * exactly seven tab fields throws IOException.
	 */
	static public void update(Map<String, Map<Integer, Instance>> instances, String line) throws IOException {
		if (line.startsWith("#")) return;
		line = line.trim();
		if (line.length()<=0) return;
		String[] splits = line.split("\t");
		if (splits==null) return;
		if (splits.length!=7) throw new IOException(" >> cannot recognize line in instance-feature file: " + line);
		String qid = splits[0];
		String docno = splits[1];
		int docid = Integer.parseInt(splits[2]);
		int rating = Integer.parseInt(splits[3]);
		Feature feature = new Feature(splits[4], Integer.parseInt(splits[5]), Double.parseDouble(splits[6]));
		if (!instances.containsKey(qid)) instances.put(qid, new TreeMap<Integer, Instance>());
		if (!instances.get(qid).containsKey(docid)) instances.get(qid).put(docid, new Instance(qid, docno, docid, rating));
		instances.get(qid).get(docid).features.put(feature.id, feature);
		return;
	}
	
	static public Map<String, Map<Integer, Instance>> parse(BufferedReader reader) throws IOException {
		Map<String, Map<Integer, Instance>> instances = new TreeMap<String, Map<Integer, Instance>>();
		return parse(instances, reader);
	}
	
	/**
	 * Adds to the given map, so several readers can be collected into one result.
	 */
	static public Map<String, Map<Integer, Instance>> parse(Map<String, Map<Integer, Instance>> instances, BufferedReader reader) throws IOException {
		for (String line=reader.readLine(); line!=null; line=reader.readLine()) {
			update(instances, line);
		}
		return instances;
	}
	
	/**
	 * Produces, for example, "2 qid:101 1:0.500000 3:1.250000 # 17 doc42", with features in
	 * ascending id order because the map is a TreeMap.
	 */
	public String toStringLetorFormat() {
	    Formatter formatter = new Formatter();
	    // rating and qid
	    formatter.format("%d qid:%s", rating, qid);
	    // features
	    for (int fid : features.keySet()) {
	    	formatter.format(" %d:%.6f", fid, features.get(fid).value);
	    }
	    // comment
	    formatter.format(" # %d %s", docid, docno);
	    return formatter.toString();
	}
	
	static public void updateLetor(Map<String, Map<Integer, Instance>> instances, String line) throws IOException {
		line = line.trim();
		if (line.length()<=0) return;
		String[] splits = line.split("\\s+");
		// tag (rating)
		int rating = Integer.parseInt(splits[0]);
		// qid
		String qid = splits[1].replace("qid:", "").trim();
		// docid, docno
		int docid = Integer.parseInt(splits[splits.length-2]);
		String docno = splits[splits.length-1];
		Instance instance = null;
		// An existing instance keeps its rating and docno; only its features are added or
		// overwritten.
		if (instances.containsKey(qid) && instances.get(qid).containsKey(docid)) {
			instance = instances.get(qid).get(docid);
		} else {
			instance = new Instance(qid, docno, docid, rating);
			if (!instances.containsKey(qid)) instances.put(qid, new TreeMap<Integer, Instance>());
			instances.get(qid).put(docid, instance);
		}
		// features
		for (int ix=2; ix<splits.length-3; ix++) {
			// The loop covers only the tokens between the qid and the trailing '#', docid and
			// docno. For "2 qid:7 1:0.5 3:1.2 # 17 d1" there are 7 tokens, so ix takes only the
			// values 2 and 3.
			String[] ss = splits[ix].split(":");
			int fid = Integer.parseInt(ss[0]);
			double value = Double.parseDouble(ss[1]);
			Feature f = new Feature(fid, value);
			instance.features.put(fid, f);
		}
	}
	static public Map<String, Map<Integer, Instance>> parseLetor(BufferedReader reader) throws IOException {
		Map<String, Map<Integer, Instance>> instances = new TreeMap<String, Map<Integer, Instance>>();
		for (String line=reader.readLine(); line!=null; line=reader.readLine()) {
			updateLetor(instances, line);
		}
		return instances;
	}

	public String qid;
	public String docno;
	public int docid;
	
	public int rating;
	/**
	 * Keyed by feature id and kept sorted, which fixes the order of features in both output
	 * formats.
	 */
	public Map<Integer, Feature> features;
}

/*
 * Builds a Lucene index of word frequencies from a stream of (word, count) pairs whose vocabulary
 * may not fit in memory. collect sums counts in a sorted map and spills it to a numbered binary
 * part file under the tmp subdirectory once it holds max_buffer_size distinct words. close spills
 * what remains and merges all parts in one k-way pass: each BufferFile holds its smallest unread
 * entry, and nextWordFreq takes the smallest word across parts and sums its counts. Each merged
 * word becomes one document, and the summed totals of all parts are written as text to the stat
 * file. All collect calls must come before close, which also deletes the tmp directory.
 */
package edu.pitt.sis.iris.squirrel.lm.index;

import edu.pitt.sis.iris.squirrel.Squirrel;
import edu.pitt.sis.iris.squirrel.analysis.TextAnalyzer;
import edu.pitt.sis.iris.utils.ByteUtils;
import edu.pitt.sis.iris.utils.IOUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class UnigramIndexWriter {
	public static final String INDEX_FIELD_NAME_WORD = "word";
	public static final String INDEX_FIELD_NAME_FREQ = "freq";
	public static final int DEFAULT_MAX_BUFFER_SIZE = 1024 * 1024 * 16;
	
	private File dir;
	private File dir_tmp;
	
	/**
	 * The limit counts distinct words held in the buffer, not bytes.
	 */
	private int max_buffer_size;
	/**
	 * A TreeMap so a flush writes words in ascending order, which the merge relies on.
	 */
	private TreeMap<String, Long> buffer;
	/**
	 * Number of the next part file to write, which also equals the number of parts already
	 * written.
	 */
	private int cur_buffer_partid;
	
	public UnigramIndexWriter(String path_dir) {
		this(path_dir, DEFAULT_MAX_BUFFER_SIZE);
	}

	public UnigramIndexWriter(String path_dir, int max_buffer_size) {
		this(new File(path_dir), max_buffer_size);
	}

	public UnigramIndexWriter(File dir) {
		this(dir, DEFAULT_MAX_BUFFER_SIZE);
	}

	public UnigramIndexWriter(File dir, int max_buffer_size) {
		this.dir = dir;
		// File.mkdir creates only the last path level, so the parent directory must already exist.
		if (!this.dir.exists()) this.dir.mkdir();
		
		this.dir_tmp = getDirTmp(dir);
		if (!this.dir_tmp.exists()) this.dir_tmp.mkdir();
		
		this.max_buffer_size = max_buffer_size;
		this.buffer = new TreeMap<String, Long>();
		this.cur_buffer_partid = 0;
	}
	
	public void collect(String word, long freq) throws IOException {
		Long cur_freq = buffer.get(word);
		// Repeated words add up, so collect("a", 2) followed by collect("a", 3) stores 5.
		long new_freq = cur_freq == null ? freq : freq + cur_freq;
		buffer.put(word, new_freq);
		
		if(buffer.size() >= max_buffer_size) flush_buffer();
	}
	
	public void close() throws IOException {
		flush_buffer();
		merge_buffer();
		FileUtils.deleteDirectory(dir_tmp);
	}
	
	/**
	 * Writes an int entry count, then one UTF word and long count per entry in key order, then a
	 * long trailer holding the sum of the counts. An empty buffer still produces a part with count
	 * 0 and total 0.
	 */
	private void flush_buffer() throws IOException {
		File f_buf = getFileTmp(dir, cur_buffer_partid);
		FileOutputStream out = new FileOutputStream(f_buf);
		long totalFreq = 0;
		DataOutputStream data = new DataOutputStream(new BufferedOutputStream(out));
		data.writeInt(buffer.size());
		for (String word: buffer.keySet()) {
			long freq = buffer.get(word);
			data.writeUTF(word);
			data.writeLong(freq);
			totalFreq += freq;
		}
		data.writeLong(totalFreq);
		data.close();
		out.close();
		
		cur_buffer_partid++;
		// Clearing the buffer and moving to the next part number keep later words out of the part
		// just written.
		buffer.clear();
	}
	
	private void merge_buffer() throws IOException {
		Directory dirix = FSDirectory.open(dir);
		TextAnalyzer analyzer = TextAnalyzer.get("no tk", "no case", "no stop", "no stem");
		IndexWriterConfig config = new IndexWriterConfig(Squirrel.LUC_VER, analyzer);
		// CREATE replaces any index already in the directory instead of adding to it.
		config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
		IndexWriter ixwriter = new IndexWriter(dirix, config);
				
		ArrayList<BufferFile> buffer_files = new ArrayList<BufferFile>();
		for (int partid = 0; partid < cur_buffer_partid; partid++) {
			if (getFileTmp(dir, partid).exists())
				buffer_files.add(new BufferFile(getFileTmp(dir, partid)));
		}
		
		// Each iteration emits one distinct word; the loop ends when every part is exhausted and
		// nextWordFreq returns null.
		for (WordFreq wf = nextWordFreq(buffer_files); wf != null; wf = nextWordFreq(buffer_files)) {
			ixwriter.addDocument(wf.getDoc());
		}
		
		long totalFreq = 0;
		for (int i = 0; i < buffer_files.size(); i++) {
			// Reads the trailer of any part whose total has not yet been read; next() reads it
			// once the entries run out.
			while(buffer_files.get(i).totalFreq == -1) {
				buffer_files.get(i).next();
			}
			totalFreq += buffer_files.get(i).totalFreq;
			buffer_files.get(i).close();
		}
		
		ixwriter.close();
		dirix.close();
		
		File fstat = getFileStat(dir);
		BufferedWriter writer = IOUtils.getBufferedWriter(fstat);
		writer.write(Long.toString(totalFreq));
		writer.close();
	}
	
	private class BufferFile {
		DataInputStream data;
		int size, pos;
		WordFreq current;
		long totalFreq;

		/**
		 * Reads the entry count and loads the first entry at once, so current is ready before the
		 * merge begins.
		 */
		BufferFile(File f_buf) throws IOException {
			data = new DataInputStream(new FileInputStream(f_buf));
			size = data.readInt();
			pos = 0;
			totalFreq = -1;
			next();
		}
		
		void close() throws IOException {
			data.close();
		}
		
		void next() throws IOException {
			if (pos < size) {
				current = new WordFreq();
				current.word = data.readUTF();
				current.freq = data.readLong();
				pos++;
			}
			else {
				current = null;
				// Past the last entry, the stream sits at the trailer; the guard keeps it from
				// being read twice.
				if (totalFreq == -1) totalFreq = data.readLong();
			}
		}
	}
	
	/**
	 * Picks the lexicographically smallest current word, sums the counts of every part sitting on
	 * that word, and advances only those parts. For example, if parts hold apple:2, bank:1 and
	 * apple:3, it returns apple:5 and advances parts 0 and 2, so bank is emitted on a later call.
	 */
	private WordFreq nextWordFreq(ArrayList<BufferFile> buffer_files) throws IOException {
		HashSet<Integer> setnext = new HashSet<Integer>();
		WordFreq wf = null;
		
		for (int i = 0; i < buffer_files.size(); i++) {
			if (buffer_files.get(i).current != null) {
				if (wf == null || wf.word.compareTo(buffer_files.get(i).current.word) > 0) {
					if (wf == null) wf = new WordFreq();
					wf.word = buffer_files.get(i).current.word;
					wf.freq = buffer_files.get(i).current.freq;
					// A smaller word was found, so parts gathered for the earlier candidate must
					// not be advanced.
					setnext.clear();
					setnext.add(i);
				}
				else if (wf.word.equals(buffer_files.get(i).current.word)) {
					wf.freq += buffer_files.get(i).current.freq;
					setnext.add(i);
				}
			}
		}
		
		for (int pos: setnext) buffer_files.get(pos).next();
				
		return wf;
	}
	
	private class WordFreq {
		String word;
		long freq;
		
		Document getDoc() {
			Document doc = new Document();
			// The word is stored verbatim and not run through an analyzer, so lookups must match
			// it exactly.
			doc.add(new Field(INDEX_FIELD_NAME_WORD, word, Field.Store.YES, Field.Index.NOT_ANALYZED, Field.TermVector.NO));
			// The count is stored as a binary field, using the bytes that ByteUtils.toBytes
			// produces.
			doc.add(new Field(INDEX_FIELD_NAME_FREQ, ByteUtils.toBytes(freq)));
			return doc;
		}
	}
	
	public static File getDirTmp(File dir) {
		return new File(dir, "tmp");
	}
	
	public static File getFileTmp(File dir, int partid) {
		return new File(getDirTmp(dir), "tmp." + partid);
	}
	
	public static File getFileStat(File dir) {
		return new File(dir, "stat");
	}
}

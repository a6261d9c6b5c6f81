/*
 * Looks up one stored integer length per document id from a file of consecutive four-byte
 * big-endian ints, where the entry for a document sits at offset docid*4.
 * SqIndexBuilder.writeIndexDocLength writes files in this layout, one per field. Reads go through
 * doclen, which checks an optional HashMap cache before seeking the file. The cache exists only
 * after the two-argument constructor or enableBuffer has run. Call close to release the file
 * handle.
 */
package edu.pitt.sis.iris.squirrel.index;

import edu.pitt.sis.iris.squirrel.Squirrel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class DocLengthReader {
	public static int DEFAULT_MAX_BUFFER_SIZE = Squirrel.MAX_BUFFER_DOCLEN;
	
	private RandomAccessFile raf;
	/**
	 * Null means caching is off and every doclen call reads the file.
	 */
	private Map<Integer, Integer> buffer;
	private int buffer_size;
	
	public DocLengthReader(String f_path) throws IOException {
		this(new File(f_path));
	}
	
	/**
	 * The one-argument constructors leave buffer null, so lookups are uncached until enableBuffer
	 * is called.
	 */
	public DocLengthReader(File f) throws IOException {
		raf = new RandomAccessFile(f, "r");;
	}
	
	public DocLengthReader(String path, int buffer_size) throws IOException {
		this(new File(path), buffer_size);
	}
	
	public DocLengthReader(File f, int buffer_size) throws IOException {
		raf = new RandomAccessFile(f, "r");;
		buffer = new HashMap<Integer, Integer>();
		
		// A size of zero or less falls back to DEFAULT_MAX_BUFFER_SIZE.
		if(buffer_size>0)
			this.buffer_size = buffer_size;
		else
			this.buffer_size = DEFAULT_MAX_BUFFER_SIZE;
	}
	
	public void close() throws IOException {
		raf.close();
	}
	
	/**
	 * Once the cache holds buffer_size entries, new lengths are still returned but no longer
	 * stored, and nothing is ever evicted, so the cache keeps the first ids looked up.
	 */
	public int doclen(int docid) throws IOException {
		if(buffer==null)
			return seekDocLength(docid);
		
		Integer stored = buffer.get(docid);
		if(stored != null)
			return stored;
		
		int doclen = seekDocLength(docid);
		if(buffer.size()<buffer_size)
			buffer.put(docid, doclen);
		return doclen;
	}
	
	public int seekDocLength(int docid) throws IOException {
		// Bypasses the cache; a docid past the end of the file makes readInt throw EOFException.
		raf.seek(pos(docid));
		int doclen = raf.readInt();
		return doclen;
	}

	private long pos(int docid) {
		// The long literal keeps the product from overflowing int: docid 600,000,000 gives offset
		// 2,400,000,000, above Integer.MAX_VALUE.
		return 4l*docid;
	}
	
	public void clearBuffer() {
		if(buffer!=null)
			buffer.clear();
	}
	
	public void enableBuffer() {
		enableBuffer(0);
	}
	
	/**
	 * Existing cached entries are kept, even if the new size is smaller than the current entry
	 * count.
	 */
	public void enableBuffer(int buffer_size) {
		if(buffer==null)
			buffer = new HashMap<Integer, Integer>();
		
		if(buffer_size>0)
			this.buffer_size = buffer_size;
		else
			this.buffer_size = DEFAULT_MAX_BUFFER_SIZE;
	}
	
	public boolean buffered() {
		if(buffer==null)
			return false;
		else
			return true;
	}
	
	public int bufferSize() {
		return buffer_size;
	}
}

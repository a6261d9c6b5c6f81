/*
 * Reads a whole stream into a byte array, builds buffered text readers and writers over paths,
 * Files or streams, and opens or wraps gzip streams. Overloads without a charset delegate to the
 * charset versions with DEFAULT_CHARSET. Every returned reader, writer or stream belongs to the
 * caller, who must close it.
 */
package edu.pitt.sis.iris.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class IOUtils {
	/**
	 * Public and not final, so reassigning it changes the charset of every later no-charset call
	 * in the program.
	 */
	public static String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Each readBytes call allocates its own 1 MiB buffer.
	 */
	private static final int read_buf_len = 1024 * 1024;

	public static byte[] readBytes(InputStream inputstream) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] read_buffer = new byte[read_buf_len];
		int read_len = -1;

		// Reads until end of stream (-1); the input stream is left open for the caller to close.
		while ((read_len = inputstream.read(read_buffer)) != -1) {
			if (read_len > 0)
				bos.write(read_buffer, 0, read_len);
		}

		// Closing a ByteArrayOutputStream has no effect; the copy returned by toByteArray holds
		// all bytes read.
		byte[] bytes = bos.toByteArray();
		bos.close();

		return bytes;
	}

	// for input and output of text
	public static BufferedReader getBufferedReader(String path, String charset)
			throws IOException {
		// A missing file throws FileNotFoundException and an unknown charset name throws
		// UnsupportedEncodingException, both IOExceptions.
		return new BufferedReader(new InputStreamReader(new FileInputStream(
				path), charset));
	}

	public static BufferedReader getBufferedReader(String path)
			throws IOException {
		return getBufferedReader(path, DEFAULT_CHARSET);
	}

	public static BufferedReader getBufferedReader(File f, String charset)
			throws IOException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(f),
				charset));
	}

	public static BufferedReader getBufferedReader(File f) throws IOException {
		return getBufferedReader(f, DEFAULT_CHARSET);
	}

	public static BufferedReader getBufferedReader(InputStream instream,
			String charset) throws IOException {
		return new BufferedReader(
				new InputStreamReader(instream, charset));
	}

	public static BufferedReader getBufferedReader(InputStream instream)
			throws IOException {
		return getBufferedReader(instream, DEFAULT_CHARSET);
	}

	public static BufferedWriter getBufferedWriter(String path, String charset)
			throws IOException {
		// FileOutputStream creates the file or truncates an existing one; its parent directory
		// must already exist, which FileUtils.mkdir can ensure.
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
				path), charset));
	}

	public static BufferedWriter getBufferedWriter(String path)
			throws IOException {
		return getBufferedWriter(path, DEFAULT_CHARSET);
	}

	public static BufferedWriter getBufferedWriter(File f, String charset)
			throws IOException {
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
				f), charset));
	}

	public static BufferedWriter getBufferedWriter(File f) throws IOException {
		return getBufferedWriter(f, DEFAULT_CHARSET);
	}

	/**
	 * Text stays in the buffer until flush or close, and closing the writer also closes outstream.
	 */
	public static BufferedWriter getBufferedWriter(OutputStream outstream,
			String charset) throws IOException {
		return new BufferedWriter(
				new OutputStreamWriter(outstream, charset));
	}

	public static BufferedWriter getBufferedWriter(OutputStream outstream)
			throws IOException {
		return getBufferedWriter(outstream, DEFAULT_CHARSET);
	}

	// =======================================================================================
	// process compressed file
	public static InputStream openGzipFile(File f) throws IOException {
		// The GZIP header is read in the constructor, so input that is not gzip fails here with an
		// IOException, and the file is closed again.
		FileInputStream in = new FileInputStream(f);
		try {
			return new GZIPInputStream(in);
		} catch (IOException e) {
			// The caller never receives a stream here, so this is the only place the file handle
			// can be released.
			in.close();
			throw e;
		}
	}

	public static InputStream openGzipFile(String fpath) throws IOException {
		return openGzipFile(new File(fpath));
	}

	/**
	 * Unlike openGzipFile, src is not closed when the header cannot be read.
	 */
	public static InputStream gzip(InputStream src) throws IOException {
		return new GZIPInputStream(src);
	}

	/**
	 * The GZIP header is written at once, but the trailer only on finish or close, so an unclosed
	 * stream gives an incomplete file.
	 */
	public static OutputStream gzip(OutputStream out) throws IOException {
		return new GZIPOutputStream(out);
	}

	// =======================================================================================
}

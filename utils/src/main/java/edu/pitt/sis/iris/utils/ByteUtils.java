/*
 * Converts a long to its eight big-endian bytes and back, so toLong(toBytes(v), 0) returns v for
 * any v.
 */
package edu.pitt.sis.iris.utils;

public class ByteUtils {

	/**
	 * 8 bytes, big-endian.
	 */
	public static byte[] toBytes(long value) {
		byte[] bytes = new byte[8];
		// The unsigned shift moves the sign bit down like any other bit.
		for (int ix = 7; ix >= 0; ix--) {
			bytes[ix] = (byte) value;
			value >>>= 8;
		}
		return bytes;
	}

	/**
	 * Reads the 8 big-endian bytes from offset on.
	 */
	public static long toLong(byte[] bytes, int offset) {
		long value = 0;
		for (int ix = offset; ix < offset + 8; ix++)
			value = (value << 8) | (bytes[ix] & 0xFF);
		return value;
	}
}

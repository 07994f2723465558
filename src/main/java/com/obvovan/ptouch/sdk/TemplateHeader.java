/*
 * Maps each field of a binary template header to its byte offset and width, and decodes a field
 * from a raw header array as a little-endian integer, a Shift_JIS string or a date; array bounds
 * are not checked.
 */
package com.obvovan.ptouch.sdk;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Date;

/**
 * Template header
 */
public enum TemplateHeader {

	/**
	 * Header information
	 */
	FILE_HEADER_MARK(0, 1),

	/**
	 * Header information
	 */
	FILE_HEADER_SIZE(1, 1),

	/**
	 * Series code
	 */
	SERIES_CODE(2, 1),

	/**
	 * Model number code
	 */
	MODEL_CODE(3, 1),

	/**
	 * Country code
	 */
	COUNTRY_CODE(4, 1),

	/**
	 * Initialization information
	 */
	INITIALIZATION_INFO(5, 1),

	/**
	 * Data Type
	 */
	DATA_TYPE(6, 2),

	/**
	 * Index number
	 */
	INDEX(8, 2),

	/**
	 * Property information
	 */
	ATTRIBUTE(10, 2),

	/**
	 * Save location
	 */
	REGISTRATION(12, 2),

	/**
	 * Checksum
	 */
	CHECKSUM(14, 2),

	/**
	 * Data size
	 */
	DATA_SIZE(16, 4),

	REFIX(20, 8),

	/**
	 * File name
	 */
	NAME(32, 16);

	private int offset = 0;
	private int dataSize = 0;

	TemplateHeader(int offset, int size) {
		this.offset = offset;
		this.dataSize = size;
	}

	public int getOffset() {
		return this.offset;
	}

	public int getDataSize() {
		return this.dataSize;
	}

	public int getValue(byte[] template) {
		int value = 0;
		// Walks from the last byte down so the lowest address ends least significant: bytes 0x34
		// and 0x12 at offsets 8 and 9 give INDEX 0x1234.
		for (int i = offset + dataSize; i > offset; i--) {
			value = (value << 8) + (template[i - 1] & 0xFF);
		}
		return value;
	}

	public String getText(byte[] template) throws UnsupportedEncodingException {
		byte[] wk = new byte[dataSize];
		System.arraycopy(template, offset, wk, 0, dataSize);
		return new String(wk, "Shift_JIS");
	}

	public Date getDate(byte[] template) {
		byte[] wk = new byte[dataSize];
		for (int i = offset + dataSize, j = 0; i > offset; i--, j++) {
			wk[j] = template[i - 1];
		}
		// The bytes are reversed to big-endian for BigInteger, which reads them as a signed value;
		// the constant is subtracted and the result divided by 10000 to get milliseconds for Date.
		BigInteger big = new BigInteger(wk);
		return new Date((big.longValue() - 116444736000000000L) / 10000L);
	}
}

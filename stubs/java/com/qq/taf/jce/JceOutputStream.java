package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the maker's closed JCE library (see JceStruct). Each field is one tag byte, one
 * type byte and the value, big-endian: numbers and booleans in their own width, strings and byte
 * arrays as an int length and the bytes (strings in the server encoding), lists as an int count
 * and the elements (each under tag 0), maps as an int count and key (tag 0) / value (tag 1)
 * pairs, structs as their fields closed by STRUCT_END. Tags go up to 255.
 */
public class JceOutputStream {
	static final byte BYTE = 0, SHORT = 1, INT = 2, LONG = 3, BOOLEAN = 4, STRING = 5, BYTES = 6, LIST = 7,
			MAP = 8, STRUCT = 9, STRUCT_END = 10;

	private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
	private final DataOutputStream mOut = new DataOutputStream(mBytes);
	private String mEncoding = "utf-8";

	public void setServerEncoding(String encoding) {
		mEncoding = encoding;
	}

	public byte[] toByteArray() {
		return mBytes.toByteArray();
	}

	/**
	 * Tag and type take a byte each here. The real JCE packs both into one head byte (plus one
	 * byte for tags from 15) and narrows numbers to their smallest width, so neither can read the
	 * other's bytes.
	 */
	private DataOutputStream head(int tag, byte type) {
		try {
			mOut.writeByte(tag);
			mOut.writeByte(type);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return mOut;
	}

	public void write(byte value, int tag) {
		try {
			head(tag, BYTE).writeByte(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(short value, int tag) {
		try {
			head(tag, SHORT).writeShort(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(int value, int tag) {
		try {
			head(tag, INT).writeInt(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(long value, int tag) {
		try {
			head(tag, LONG).writeLong(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(boolean value, int tag) {
		try {
			head(tag, BOOLEAN).writeBoolean(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(String value, int tag) {
		try {
			writeBytes(STRING, value.getBytes(mEncoding), tag);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(byte[] value, int tag) {
		writeBytes(BYTES, value, tag);
	}

	private void writeBytes(byte type, byte[] value, int tag) {
		try {
			head(tag, type).writeInt(value.length);
			mOut.write(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(JceStruct value, int tag) {
		head(tag, STRUCT);
		value.writeTo(this);
		head(0, STRUCT_END);
	}

	public void write(Collection<?> value, int tag) {
		try {
			head(tag, LIST).writeInt(value.size());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Object element : value) {
			write(element, 0);
		}
	}

	public void write(Map<?, ?> value, int tag) {
		try {
			head(tag, MAP).writeInt(value.size());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Map.Entry<?, ?> entry : value.entrySet()) {
			write(entry.getKey(), 0);
			write(entry.getValue(), 1);
		}
	}

	/** Elements of lists and maps, by their class. */
	public void write(Object value, int tag) {
		if (value instanceof Byte) {
			write(((Byte) value).byteValue(), tag);
		} else if (value instanceof Short) {
			write(((Short) value).shortValue(), tag);
		} else if (value instanceof Integer) {
			write(((Integer) value).intValue(), tag);
		} else if (value instanceof Long) {
			write(((Long) value).longValue(), tag);
		} else if (value instanceof Boolean) {
			write(((Boolean) value).booleanValue(), tag);
		} else if (value instanceof String) {
			write((String) value, tag);
		} else if (value instanceof byte[]) {
			write((byte[]) value, tag);
		} else if (value instanceof JceStruct) {
			write((JceStruct) value, tag);
		} else if (value instanceof Collection) {
			write((Collection<?>) value, tag);
		} else if (value instanceof Map) {
			write((Map<?, ?>) value, tag);
		} else {
			throw new IllegalArgumentException("no JCE type for " + value);
		}
	}
}

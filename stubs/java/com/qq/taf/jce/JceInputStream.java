package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's closed JCE library (see JceStruct and, for the encoding,
 * JceOutputStream). Fields are read in tag order: fields of lower tags that the reader does not
 * ask for are skipped. A required tag that is absent throws; an absent optional one gives the
 * default (null for strings, byte arrays, structs, lists and maps).
 */
public class JceInputStream {
	private final ByteBuffer mIn;
	private String mEncoding = "utf-8";

	public JceInputStream(byte[] data) {
		mIn = ByteBuffer.wrap(data);
	}

	public void setServerEncoding(String encoding) {
		mEncoding = encoding;
	}

	/** Moves to the field of this tag in the current struct: true if it is there. */
	private boolean find(int tag, boolean required) {
		while (mIn.remaining() >= 2 && mIn.get(mIn.position() + 1) != JceOutputStream.STRUCT_END) {
			int next = mIn.get(mIn.position()) & 0xFF;
			if (next == tag) {
				return true;
			}
			if (next > tag) {
				break;
			}
			skipField();
		}
		if (required) {
			throw new IllegalStateException("required JCE tag " + tag + " is absent");
		}
		return false;
	}

	/** The type of the field at hand, its head consumed. */
	private byte type() {
		mIn.get();
		return mIn.get();
	}

	private void skipField() {
		byte type = type();
		switch (type) {
		case JceOutputStream.BYTE:
		case JceOutputStream.BOOLEAN:
			mIn.get();
			break;
		case JceOutputStream.SHORT:
			mIn.getShort();
			break;
		case JceOutputStream.INT:
			mIn.getInt();
			break;
		case JceOutputStream.LONG:
			mIn.getLong();
			break;
		case JceOutputStream.STRING:
		case JceOutputStream.BYTES:
			mIn.position(mIn.position() + mIn.getInt());
			break;
		case JceOutputStream.LIST:
		case JceOutputStream.MAP:
			for (int n = mIn.getInt() * (type == JceOutputStream.MAP ? 2 : 1); n > 0; n--) {
				skipField();
			}
			break;
		case JceOutputStream.STRUCT:
			endStruct();
			break;
		default:
			throw new IllegalStateException("bad JCE type " + type);
		}
	}

	/** Skips what the struct's reader left and its end mark. */
	private void endStruct() {
		while (mIn.get(mIn.position() + 1) != JceOutputStream.STRUCT_END) {
			skipField();
		}
		type();
	}

	private long number(int maxType) {
		byte type = type();
		if (type > maxType) {
			throw new IllegalStateException("JCE type " + type + " is no number of this width");
		}
		switch (type) {
		case JceOutputStream.BYTE:
			return mIn.get();
		case JceOutputStream.SHORT:
			return mIn.getShort();
		case JceOutputStream.INT:
			return mIn.getInt();
		default:
			return mIn.getLong();
		}
	}

	public byte read(byte value, int tag, boolean required) {
		return find(tag, required) ? (byte) number(JceOutputStream.BYTE) : value;
	}

	public short read(short value, int tag, boolean required) {
		return find(tag, required) ? (short) number(JceOutputStream.SHORT) : value;
	}

	public int read(int value, int tag, boolean required) {
		return find(tag, required) ? (int) number(JceOutputStream.INT) : value;
	}

	public long read(long value, int tag, boolean required) {
		return find(tag, required) ? number(JceOutputStream.LONG) : value;
	}

	public boolean read(boolean value, int tag, boolean required) {
		if (!find(tag, required)) {
			return value;
		}
		expect(JceOutputStream.BOOLEAN);
		return mIn.get() != 0;
	}

	private void expect(byte wanted) {
		byte type = type();
		if (type != wanted) {
			throw new IllegalStateException("JCE type " + type + " where " + wanted + " was expected");
		}
	}

	private byte[] bytes(byte wanted) {
		expect(wanted);
		byte[] value = new byte[mIn.getInt()];
		mIn.get(value);
		return value;
	}

	public String readString(int tag, boolean required) {
		if (!find(tag, required)) {
			return null;
		}
		try {
			return new String(bytes(JceOutputStream.STRING), mEncoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] read(byte[] proto, int tag, boolean required) {
		return find(tag, required) ? bytes(JceOutputStream.BYTES) : null;
	}

	/** A new struct of the prototype's class. */
	public JceStruct read(JceStruct proto, int tag, boolean required) {
		if (!find(tag, required)) {
			return null;
		}
		expect(JceOutputStream.STRUCT);
		JceStruct value;
		try {
			value = proto.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		value.readFrom(this);
		endStruct();
		return value;
	}

	/**
	 * Lists and maps, their element types given by the prototype's first element (entry); also
	 * their elements: strings, boxed numbers, byte arrays and structs.
	 */
	public Object read(Object proto, int tag, boolean required) {
		if (proto instanceof List) {
			if (!find(tag, required)) {
				return null;
			}
			expect(JceOutputStream.LIST);
			Object element = ((List<?>) proto).get(0);
			ArrayList<Object> value = new ArrayList<Object>();
			for (int n = mIn.getInt(); n > 0; n--) {
				value.add(read(element, 0, true));
			}
			return value;
		} else if (proto instanceof Map) {
			if (!find(tag, required)) {
				return null;
			}
			expect(JceOutputStream.MAP);
			Map.Entry<?, ?> entry = ((Map<?, ?>) proto).entrySet().iterator().next();
			HashMap<Object, Object> value = new HashMap<Object, Object>();
			for (int n = mIn.getInt(); n > 0; n--) {
				Object key = read(entry.getKey(), 0, true);
				value.put(key, read(entry.getValue(), 1, true));
			}
			return value;
		} else if (proto instanceof String) {
			return readString(tag, required);
		} else if (proto instanceof byte[]) {
			return read((byte[]) proto, tag, required);
		} else if (proto instanceof JceStruct) {
			return read((JceStruct) proto, tag, required);
		} else if (proto instanceof Boolean) {
			return read(((Boolean) proto).booleanValue(), tag, required);
		} else if (proto instanceof Byte) {
			return read(((Byte) proto).byteValue(), tag, required);
		} else if (proto instanceof Short) {
			return read(((Short) proto).shortValue(), tag, required);
		} else if (proto instanceof Integer) {
			return read(((Integer) proto).intValue(), tag, required);
		} else if (proto instanceof Long) {
			return read(((Long) proto).longValue(), tag, required);
		}
		throw new IllegalArgumentException("no JCE type for " + proto);
	}
}

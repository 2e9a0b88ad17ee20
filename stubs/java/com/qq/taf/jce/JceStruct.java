package com.qq.taf.jce;

/**
 * Stand-in for the maker's closed JCE protocol library (not served anywhere), written from its
 * callers in the danmaku module: a struct writes its fields to a JceOutputStream and reads them
 * back from a JceInputStream, each field under a numeric tag (see JceOutputStream for the
 * encoding).
 */
public abstract class JceStruct {

	public abstract void writeTo(JceOutputStream os);

	public abstract void readFrom(JceInputStream is);
}

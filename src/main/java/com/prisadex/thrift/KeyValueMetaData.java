package com.prisadex.thrift;

import java.util.HashMap;

import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;

@SuppressWarnings("serial")
final class KeyValueMetaData extends HashMap<Integer, FieldMetaData> {

	/**
	 * Field ids 1 and 2: the key is a string (11), the value a double (4).
	 */
	KeyValueMetaData() {
		super();
		put(1, new FieldMetaData("key", (byte) 3, new FieldValueMetaData((byte) 11)));
		put(2, new FieldMetaData("value", (byte) 3, new FieldValueMetaData((byte) 4)));
	}
}

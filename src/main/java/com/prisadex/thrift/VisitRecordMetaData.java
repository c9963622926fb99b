package com.prisadex.thrift;

import java.util.HashMap;

import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;

@SuppressWarnings("serial")
final class VisitRecordMetaData extends HashMap<Integer, FieldMetaData> {

	/**
	 * Keyed by Thrift field id; requirement 3 is default, and the types are i16 (6) and string
	 * (11).
	 */
	VisitRecordMetaData() {
		super();
		put(1, new FieldMetaData("id", (byte) 3, new FieldValueMetaData((byte) 6)));
		put(2, new FieldMetaData("url", (byte) 3, new FieldValueMetaData((byte) 11)));
		put(3, new FieldMetaData("visitCount", (byte) 3, new FieldValueMetaData((byte) 6)));
		
	}
}

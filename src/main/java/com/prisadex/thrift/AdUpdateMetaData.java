package com.prisadex.thrift;

import java.util.HashMap;

import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;

@SuppressWarnings("serial")
final class AdUpdateMetaData extends HashMap<Integer, FieldMetaData> {

	/**
	 * adVersion is an i16 (6), so versions above 32767 do not fit.
	 */
	AdUpdateMetaData() {
		super();
		put(1, new FieldMetaData("adVersion", (byte)3, new FieldValueMetaData((byte) 6)));
		put(2, new FieldMetaData("updateBundleURL", (byte)3, new FieldValueMetaData((byte) 11)));
	}
}

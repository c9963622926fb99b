/*
 * Maps Thrift field ids to metadata for a key/value pair struct, with a string key and a
 * double-precision value.
 */
package com.prisadex.thrift;

import java.util.HashMap;

import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TType;

@SuppressWarnings("serial")
final class KeyValueMetaData extends HashMap<Integer, FieldMetaData> {

	KeyValueMetaData() {
		super();
		put(1, new FieldMetaData("key", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
		// The value is a 64-bit floating-point number, not a string.
		put(2, new FieldMetaData("value", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.DOUBLE)));
	}
}

/*
 * Maps Thrift field ids to metadata for a two-field struct; each entry gives the field name, its
 * requirement level and its wire type.
 */
package com.prisadex.thrift;

import java.util.HashMap;

import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TType;

@SuppressWarnings("serial")
final class AdUpdateMetaData extends HashMap<Integer, FieldMetaData> {

	AdUpdateMetaData() {
		super();
		// Field 1 is a 16-bit signed integer, so it holds values from -32768 to 32767.
		put(1, new FieldMetaData("adVersion", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I16)));
		put(2, new FieldMetaData("updateBundleURL", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
	}
}

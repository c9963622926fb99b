/*
 * Maps Thrift field ids 1 to 3 to metadata for a three-field struct: a 16-bit id, a string URL and
 * a 16-bit visit count, all with DEFAULT requirement.
 */
package com.prisadex.thrift;

import java.util.HashMap;

import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TType;

@SuppressWarnings("serial")
final class VisitRecordMetaData extends HashMap<Integer, FieldMetaData> {

	VisitRecordMetaData() {
		super();
		put(1, new FieldMetaData("id", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I16)));
		put(2, new FieldMetaData("url", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
		// As a 16-bit signed value, the count tops out at 32767.
		put(3, new FieldMetaData("visitCount", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I16)));
		
	}
}

/*
 * Maps Thrift field ids 1 to 10 to metadata for a location log struct: a time string, two boolean
 * flags, five optional double coordinates and accuracies, a list of nested Run structs, and a
 * string field named rev.
 */
package com.prisadex.thrift;

import java.util.HashMap;

import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TType;

@SuppressWarnings("serial")
final class LocationLogMetaData extends HashMap<Integer, FieldMetaData> {

	LocationLogMetaData() {
		super();
		put(1, new FieldMetaData("time", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
		put(2, new FieldMetaData("locTrOn", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.BOOL)));
		put(3, new FieldMetaData("locSrvOn", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.BOOL)));
		// Fields 4 through 8 are the only OPTIONAL entries; the rest use DEFAULT requirement.
		put(4, new FieldMetaData("lat", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.DOUBLE)));
		put(5, new FieldMetaData("lon", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.DOUBLE)));
		put(6, new FieldMetaData("alt", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.DOUBLE)));
		put(7, new FieldMetaData("horizontalAccuracy", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.DOUBLE)));
		put(8, new FieldMetaData("verticalAccuracy", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.DOUBLE)));
		// ListMetaData wraps StructMetaData, so each list element is described as a Run struct by
		// class reference rather than by its fields.
		put(9, new FieldMetaData("runs", TFieldRequirementType.DEFAULT, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, Run.class))));
		put(10, new FieldMetaData("rev", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
		
	}
}

package com.prisadex.thrift;

import java.util.HashMap;

import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;

@SuppressWarnings("serial")
final class LocationLogMetaData extends HashMap<Integer, FieldMetaData> {

	LocationLogMetaData() {
		super();
		// time and rev are strings (11), not numeric types.
		put(1, new FieldMetaData("time", (byte) 3, new FieldValueMetaData((byte) 11)));
		put(2, new FieldMetaData("locTrOn", (byte) 3, new FieldValueMetaData((byte) 2)));
		put(3, new FieldMetaData("locSrvOn", (byte) 3, new FieldValueMetaData((byte) 2)));
		// Requirement 2 makes lat through verticalAccuracy optional; the rest use default (3).
		// Value type 2 on the flags means bool.
		put(4, new FieldMetaData("lat", (byte) 2, new FieldValueMetaData((byte) 4)));
		put(5, new FieldMetaData("lon", (byte) 2, new FieldValueMetaData((byte) 4)));
		put(6, new FieldMetaData("alt", (byte) 2, new FieldValueMetaData((byte) 4)));
		put(7, new FieldMetaData("horizontalAccuracy", (byte) 2, new FieldValueMetaData((byte) 4)));
		put(8, new FieldMetaData("verticalAccuracy", (byte) 2, new FieldValueMetaData((byte) 4)));
		// A list (15) whose elements are Run structs (12).
		put(9, new FieldMetaData("runs", (byte) 3, new ListMetaData((byte) 15, new StructMetaData((byte) 12, Run.class))));
		put(10, new FieldMetaData("rev", (byte) 3, new FieldValueMetaData((byte) 11)));
		
	}
}

package com.prisadex.thrift;

import java.util.HashMap;

import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;

@SuppressWarnings("serial")
final class CampaignScheduleMetaData extends HashMap<Integer, FieldMetaData> {

	CampaignScheduleMetaData() {
		super();
		put(1, new FieldMetaData("startTime", (byte)3, new FieldValueMetaData((byte) 11)));
		put(2, new FieldMetaData("endTime", (byte)3, new FieldValueMetaData((byte) 11)));
		put(3, new FieldMetaData("maxImpressions", (byte) 3, new FieldValueMetaData((byte) 8)));
		// Only dayModifier is optional (2); the others use default requirement (3). Times are
		// strings (11), counts i32 (8).
		put(4, new FieldMetaData("dayModifier", (byte) 2, new FieldValueMetaData((byte) 8)));
	}
}

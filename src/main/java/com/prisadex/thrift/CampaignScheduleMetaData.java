/*
 * Maps Thrift field ids 1 to 4 to metadata for a schedule struct whose start and end times are
 * sent as strings rather than numeric timestamps.
 */
package com.prisadex.thrift;

import java.util.HashMap;

import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TType;

@SuppressWarnings("serial")
final class CampaignScheduleMetaData extends HashMap<Integer, FieldMetaData> {

	CampaignScheduleMetaData() {
		super();
		put(1, new FieldMetaData("startTime", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
		put(2, new FieldMetaData("endTime", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
		put(3, new FieldMetaData("maxImpressions", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
		// Only this field is marked OPTIONAL; the other three carry DEFAULT requirement.
		put(4, new FieldMetaData("dayModifier", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32)));
	}
}

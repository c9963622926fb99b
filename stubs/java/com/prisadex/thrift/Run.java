/*
 * Stand-in for the ad SDK's Thrift struct Run (an element of LocationLogMetaData's "runs" list).
 * The SDK is not available; this struct has no fields and reads/writes an empty struct.
 */
package com.prisadex.thrift;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class Run implements TBase<Run, Run._Fields> {

    public enum _Fields implements TFieldIdEnum {
        ;

        public short getThriftFieldId() {
            return 0;
        }

        public String getFieldName() {
            return name();
        }
    }

    public _Fields fieldForId(int fieldId) {
        return null;
    }

    public boolean isSet(_Fields field) {
        return false;
    }

    public Object getFieldValue(_Fields field) {
        throw new IllegalArgumentException("Run has no fields");
    }

    public void setFieldValue(_Fields field, Object value) {
        throw new IllegalArgumentException("Run has no fields");
    }

    public Run deepCopy() {
        return new Run();
    }

    public void clear() {
    }

    public int compareTo(Run other) {
        return 0;
    }

    public void read(TProtocol iprot) throws TException {
        // Skips the whole incoming struct in one call, so any fields it carries are dropped,
        // whereas generated Thrift structs read each field they declare.
        TProtocolUtil.skip(iprot, TType.STRUCT);
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("Run"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

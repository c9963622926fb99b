package net.elrorix.android.data;

import net.elrorix.android.model.flixmodel.DCErrorCode;

/**
 * A failed back-end call: SERVER_DATA for an answer that could not be used, SERVER_ERROR for an
 * error answer carrying the server's code (e.g. "DC_106").
 */
public class DaoException extends Exception {
    public enum Type {
        SERVER_DATA, SERVER_ERROR
    }

    private final Type type;
    private final String errorCode;

    private DaoException(Type type, String message, String errorCode) {
        super(message);
        this.type = type;
        this.errorCode = errorCode;
    }

    public static DaoException create(Type type, String message) {
        return new DaoException(type, message, null);
    }

    public static DaoException create(DCErrorCode code) {
        String c = code == null ? null : code.getCode();
        return new DaoException(Type.SERVER_ERROR, "Server error " + c, c);
    }

    public Type getType() {
        return type;
    }

    public String getErrorCodeString() {
        return errorCode;
    }
}

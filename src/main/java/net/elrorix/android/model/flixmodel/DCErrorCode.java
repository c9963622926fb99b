package net.elrorix.android.model.flixmodel;

/**
 * Error code of a failed back-end answer, e.g. "DC_106".
 */
public class DCErrorCode {
    private final String code;

    public DCErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

package app.error;

/**
 * The SDK's own result codes, reported as resultCode and resultMsg. SUCCESS shares "0" with the
 * server's resultCode for success.
 */
public enum ErrorCode {
    /**
     * code is what callers see as resultCode, and the tests compare against these values. Server
     * codes such as "1" and "400" pass through beside them.
     */
    SUCCESS("0", "success"),
    ERROR_IDCARDLEN("1001", "the id card number is 25 characters or longer"),
    ERROR_IDCARD("1002", "the id card number differs from the one already applied for"),
    ERROR_WIRTE("1003", "the certificate entry could not be written or deleted"),
    ERROR_DECRPYT("1004", "the stored certificate entry could not be decrypted"),
    ERROR_REQUEST("1005", "the request to the certificate server failed"),
    ERROR_COMMON("1006", "no certificate has been applied for"),
    ERROR_OTHER("1099", "unexpected error");

    public final String code;
    public final String message;

    ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }
}

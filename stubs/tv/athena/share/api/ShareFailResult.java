// Stand-in for the share SDK's ShareFailResult, which no registry here serves: why a share failed, getCode() the code, getMessage() the message.
package tv.athena.share.api;

public class ShareFailResult {
    /** The product's app has no screen that takes the share. */
    public static final int CODE_NO_APP = 1;

    private final int code;
    private final String message;

    public ShareFailResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Unchecked error carrying a numeric code for BaseObserver; the message-only constructor leaves
 * the code at 0.
 */
package unnamed;

public class ApiException extends RuntimeException{
    private int code;
    public ApiException(String detailMessage){
        super(detailMessage);
    }

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

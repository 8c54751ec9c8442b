/*
 * Response envelope filled by Gson: the payload in data, plus msg, httpCode and timestamp.
 */
package unnamed;

public class BaseResponse<T> {
    public T data;
    public String msg;
    public int httpCode;
    public long timestamp;
}

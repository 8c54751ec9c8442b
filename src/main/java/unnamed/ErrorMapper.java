/*
 * Maps a request's exception to one fixed message per kind of failure, checked in order: the app's
 * own ApiException keeps its message, then come timeout, no connection or unknown host, HTTP error
 * status and bad JSON, and anything else gets a catch-all.
 */
package unnamed;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns a failed request into the message the user reads.
 */
public class ErrorMapper {

    public static String getMessage(Throwable e) {
        if (e instanceof ApiException) {
            return e.getMessage();
        }
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接失败，请检查网络";
        }
        if (e instanceof HttpException) {
            // The HTTP status code is appended, so a 503 response ends the message with (503).
            return "服务器开小差了(" + ((HttpException) e).code() + ")";
        }
        if (e instanceof JsonParseException) {
            return "数据解析错误";
        }
        return "请求失败，请稍后重试";
    }
}

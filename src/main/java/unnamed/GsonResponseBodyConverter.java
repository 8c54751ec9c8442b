/*
 * Turns a response body into the requested type only when the envelope's httpCode is
 * ApiCodes.SUCCESS or ApiCodes.FLAG_ENABLED. Any other code, or any exception raised while
 * deciding, becomes an ApiException. The body is read once into a string, parsed as BaseResponse
 * to inspect code and data, then parsed again as the target type.
 */
package unnamed;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Converter;

class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
	private final Gson gson;
	private final Type type;

	GsonResponseBodyConverter(Gson gson, Type type) {
		this.gson = gson;
		this.type = type;
	}

	@Override
	public T convert(ResponseBody value) throws IOException {
		// string() reads the whole body, so the text is kept and reused for both parses.
		String response = value.string();
		// 测试展示  reponse json格式
		Log.d("Network", "response>>" + response);
		// 拿到status进行业务判断
		BaseResponse httpResponse = gson.fromJson(response, BaseResponse.class);
		// This is read before the try so the catch block can attach it to a wrapped exception.
		int errorCode = httpResponse.httpCode;
		try {
			if (errorCode == ApiCodes.SUCCESS || errorCode == ApiCodes.FLAG_ENABLED) {
				if (httpResponse.data instanceof PageResult && ((PageResult) httpResponse.data).data == null) {
					throw new ApiException("data can not be null");
				}
				return gson.fromJson(response, type);
			} else {
				if (httpResponse.data == null) {
					throw new ApiException(httpResponse.msg, errorCode);
				}
				if (httpResponse.data instanceof Map) {
					Map data = (Map) httpResponse.data;
					String errorMsg = "";
					// The error text comes from data's errorMsg key when present and otherwise
					// stays empty.
					if (data.get("errorMsg") != null) {
						errorMsg = (String) data.get("errorMsg");
					}
					throw new ApiException(errorMsg, errorCode);
				}
				//做兼容服务端data为String的情况
				if (httpResponse.data instanceof String) {
					throw new ApiException(httpResponse.data.toString(), errorCode);
				} else {
					throw new ApiException(httpResponse.msg, errorCode);
				}
			}

		} catch (Exception e) {
			// 抛出ApiException
			e.printStackTrace();
			if (e instanceof ApiException) {
				throw (ApiException) e;
			} else {
				throw new ApiException(ErrorMapper.getMessage(e), errorCode);
			}
		}
	}
}

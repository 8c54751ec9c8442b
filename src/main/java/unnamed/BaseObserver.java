/*
 * Base Rx observer for calls that return a BaseResponse envelope; subclasses override onSuccess
 * and onFailure. onNext hands the envelope's data to onSuccess, and any exception thrown there
 * becomes an onFailure call with a message from ErrorMapper. onError sends every error to
 * onFailure. For an ApiException with code 403, it also clears the stored user; if an activity is
 * on top of the stack, it shows a toast saying the login has expired and opens the login screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.briterel.wtsbxw.ui.activities.LoginProxyActivity;

import io.reactivex.observers.ResourceObserver;

public class BaseObserver<T> extends ResourceObserver<BaseResponse<T>> {

    public BaseObserver() {

    }



    /**
     * The context is not kept, so this behaves like the no-argument constructor.
     */
    public BaseObserver(Context context) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(BaseResponse<T> tBaseResponse) {
        handleResponse(tBaseResponse);
    }

    public void handleResponse(BaseResponse<T> response){
        try {
            onSuccess(response.data);
        } catch (Exception e) {
            onFailure(ErrorMapper.getMessage(e));
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e("BaseObserver.LOG", "error msg: ", e);
        if (e instanceof ApiException){
            if (((ApiException) e).getCode() == ApiCodes.FORBIDDEN){
                // The session is no longer valid: drop the user and ask for a new login
                showFailure(ErrorMapper.getMessage(e), false);
                UserSession.getInstance().clearUser();
                Activity activity = ActivityStack.getInstance().top();
                if (activity != null){
                    Toast.makeText(activity, "您的账号信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
                    LoginProxyActivity.start(activity);
                }
            } else {
                onFailure(ErrorMapper.getMessage(e));
            }
        } else {
            onFailure(ErrorMapper.getMessage(e));
        }
    }
    public void onSuccess(T t) {
    }

    public void onFailure(String message) {
    }

    public void showFailure(String message, boolean showMsg){
        onFailure(message);
    }
}

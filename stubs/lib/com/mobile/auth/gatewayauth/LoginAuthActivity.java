// Stand-in for the screen of Aliyun's one-click phone login SDK (a sign-in service, not served).
// The app only compares screen names with it; this stand-in is never started.
package com.mobile.auth.gatewayauth;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}

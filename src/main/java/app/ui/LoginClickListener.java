/*
 * Handles the login button. It reads the username, password and company code, and reports the
 * first empty field with a toast. Otherwise it builds a request with the hashed password and
 * starts a network task for it. The view's tag doubles as a busy flag, so repeated clicks do
 * nothing while a request is pending.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import com.selriria.parking.LoginActivity;
import com.selriria.parking.AppUtils;
import com.selriria.parking.NetworkTask;
import api.RequestParams;

import java.util.Objects;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final EditText usernameField;
    public final EditText passwordField;
    public final EditText codeField;
    @Override
    public final void onClick(View view) {
        LoginActivity activity = this.activity;
        EditText usernameField = this.usernameField;
        EditText passwordField = this.passwordField;
        EditText codeField = this.codeField;
        Objects.requireNonNull(activity);
        // A non-null tag marks a login request that is already under way
        if (view.getTag() == null) {
            // The tag is set before validation and cleared on each validation failure, so the
            // button stays usable after a toast but not after a request starts.
            view.setTag(1);
            String username = usernameField.getText().toString();
            String password = passwordField.getText().toString();
            String code = codeField.getText().toString();
            // Only an exactly empty string counts as missing; a field of spaces passes.
            if (username.equals("")) {
                view.setTag(null);
                AppUtils.showToast(activity, "Please Enter Username");
            } else if (password.equals("")) {
                view.setTag(null);
                AppUtils.showToast(activity, "Please Enter Password");
            } else if (code.equals("")) {
                view.setTag(null);
                AppUtils.showToast(activity, "Please Enter Company Code");
            } else {
                try {
                    RequestParams params = new RequestParams(16);
                    params.put("user", username);
                    // The password is sent as its MD5 hash, never as typed.
                    params.put("pass", AppUtils.md5(password));
                    params.put("code", code);
                    params.put("token", "");
                    new NetworkTask(activity,
                            "login",
                            params.toString(),
                            "Please Wait...",
                            1);
                } catch (Exception unused) {
                }
            }
        }
    }
    public LoginClickListener(LoginActivity loginActivity, EditText usernameField, EditText passwordField, EditText codeField) {
        this.activity = loginActivity;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.codeField = codeField;
    }
}

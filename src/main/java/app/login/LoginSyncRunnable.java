/*
 * Copies the login activity's account name and active flag into its login store; the active flag
 * is written last, so it decides the stored login state.
 */
package app.login;

import com.x99.core.Login.LoginActivity;

public class LoginSyncRunnable implements Runnable {
    public final LoginActivity activity;

    @Override
    public void run() {
        activity.loginStore.setLoggedIn(true);
        activity.loginStore.setUserName(activity.account);
        activity.loginStore.setLoggedIn(activity.active);
    }
    public LoginSyncRunnable(LoginActivity activity) {
        this.activity = activity;
    }


}

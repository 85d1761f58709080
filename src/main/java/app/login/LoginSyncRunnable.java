package app.login;

import com.x99.core.Login.LoginActivity;

public class LoginSyncRunnable implements Runnable {
    public final LoginActivity activity;

    @Override
    public void run() {
        activity.loginStore.setActive(true);
        activity.loginStore.setAccount(activity.account);
        activity.loginStore.setActive(activity.active);
    }
    public LoginSyncRunnable(LoginActivity activity) {
        this.activity = activity;
    }


}

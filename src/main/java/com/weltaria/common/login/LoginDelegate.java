package com.weltaria.common.login;

/**
 * Passed as delegate to DBTLoginManager.login and switchLogin.
 */
public interface LoginDelegate {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(int errType, String errMsg);
}

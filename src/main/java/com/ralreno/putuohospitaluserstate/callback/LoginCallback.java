/*
 * Callback LoginActivity invokes with "LoginActivity" after a login launched with IsFromWeb
 * finishes.
 */
package com.ralreno.putuohospitaluserstate.callback;

public interface LoginCallback {
    /**
     * 登录完成
     */
    public void onLoginFinished(String jsonStr);
}

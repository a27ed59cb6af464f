/*
 * Receives login results, which SdkCore calls on the UI thread.
 */
package com.rensavex.open;

/**
 * 登录回调
 */
public interface MyLoginListener {

  void onLoginSuccess(MyUserInfo userInfo);

  void onLoginCancel();

  /** 切换账号等登出 */
  void onLogout();
}

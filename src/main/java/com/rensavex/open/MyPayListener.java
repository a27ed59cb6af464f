/*
 * Receives pay results; SdkCore maps codes 1, 2 and 3 here.
 */
package com.rensavex.open;

/**
 * 支付回调
 */
public interface MyPayListener {

  void onPaySuccess();

  void onPayCancel();

  void onPayFail();
}

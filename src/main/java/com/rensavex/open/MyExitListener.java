package com.rensavex.open;

/**
 * 退出回调
 */
public interface MyExitListener {

  /** 游戏显示自己的退出界面 (code 0) */
  void onExitByGame();

  /** 玩家在 SDK 的退出界面确认退出 (code 1) */
  void onExitBySDK();
}

package com.rensavex.open;

/**
 * 初始化回调
 */
public interface MyInitListener {

  /** 初始化成功 */
  void onInitSuccess();

  /** SDK 要求游戏退出(初始化失败时选择退出等) */
  void onForceExit();
}

/*
 * Exposes the SDK's public entry points as static methods. Each method forwards its arguments
 * unchanged to the SdkCore object from getInstance and returns nothing itself, so results reach
 * the caller only through the listener objects passed in.
 */
package com.rensavex.open;

import android.app.Activity;
import android.content.Context;

import com.rensavex.host.core.SdkCore;

/**
 * SDK 核心类
 */
public class RensaVexSDK {

  /**
   * 初始化
   */
  public static void init(Context context, String appId, String signKey,
      String packetId, int debugMode, MyInitListener listener) {
    SdkCore.getInstance().init(context, appId, signKey, packetId, debugMode,
        listener);
  }


  /**
   * 登录
   */
  public static void login(Context context, MyLoginListener listener) {
    SdkCore.getInstance().login(context, listener);
  }

  /**
   * 切换账号
   */
  public static void switchAccount(Context context) {
    SdkCore.getInstance().switchAccount(context);
  }

  /**
   * 数据收集接口
   */
  public static void collectData(Context context, int dataType,
      String serverId, String roleName, String roleLevel, String extra) {
    // dataType, roleLevel and extra are passed through as given; no check happens at this layer.
    SdkCore.getInstance()
        .collectData(context, dataType, serverId, roleName, roleLevel,
            extra);
  }


  /**
   * 进入用户中心
   */
  public static void go2UserCenter(Context context) {
    SdkCore.getInstance().go2UserCenter(context);
  }

  /**
   * 支付
   */
  public static void pay(Context context, int price, String serverId,
      String order, String desc, MyPayListener listener) {

    // price is an int handed straight to SdkCore. Its unit and any range check are decided there,
    // not here.
    SdkCore.getInstance()
        .pay(context, price, serverId, order, desc, listener);
  }


  /**
   * 退出
   */
  public static void exit(Context context, MyExitListener listener) {
    SdkCore.getInstance().exit(context, listener);
  }

  /**
   * 在activity 的destroy 方法中调用
   */
  public static void destroy(Context context) {
    SdkCore.getInstance().destroy(context);
  }


  /**
   * 在activity的resume 方法中调用
   */
  public static void onResume(Activity activity) {
    SdkCore.getInstance().onResume(activity);
  }

  /**
   * 在activity 的pause 方法中调用
   */
  public static void onPause(Activity activity) {
    SdkCore.getInstance().onPause(activity);
  }
}

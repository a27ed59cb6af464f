/*
 * Routes real-name checks at login, at app start and before guarded actions, and submits name and
 * ID card data to the server. Each check reads UserData from DataCenter and either completes at
 * once or opens BindPhoneActivity or VerifyIdActivity. When a page opens, the force flag passed to
 * it is true where the relevant verify state equals 2. checkAfterLogin and checkBeforeAction store
 * their callback in the static verifyCallback, and invokeVerifyCallback later fires whatever was
 * stored last.
 */
package com.rensavex.core.prompt;

import android.content.Context;

import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.BindPhoneActivity;
import com.rensavex.core.activity.VerifyIdActivity;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.bean.RealNameData;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.callback.ResultCallback;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.error.ErrorMessage;
import com.rensavex.core.util.UiUtil;

/**
 * 实名相关
 *
 */
public class RealNameManager {
    private static RealNameManager instance;
    /**
     * checkAfterLogin always sets this field, while checkBeforeAction sets it only when it opens a
     * page. invokeVerifyCallback fires it but never clears it.
     */
    private static ResultCallback<Void> verifyCallback;

    private RealNameManager() {
    }

    public static RealNameManager getInstance() {
        if (instance == null) {
            instance = new RealNameManager();
        }
        return instance;
    }

    /**
     * The methods here pass 0 as the entry when starting a page, or forward the caller's
     * fromWhere.
     */
    public static final int ENTRY_LOGIN = 0;
    public static final int ENTRY_PAY = 1;
    public static final int ENTRY_GAME = 2;



    /**
     * 提交实名信息
     * @param ctx               上下文
     * @param name              真实姓名
     * @param idCardNum         身份证号
     * @param callback          实名回调接口
     */
    public static void submitRealName(final Context ctx, String name, String idCardNum, final ApiCallback<Void> callback) {
        // On success, the verified flag and the returned birthday are written to the cached user
        // data and saved before the caller is told, so later checks see the account as verified.
        ApiClient.verifyRealName(ctx, name, idCardNum, new ApiCallback<RealNameData>() {
            @Override
            public void onSuccess(RealNameData data) {

                handleRealName(data);
            }

            public void handleRealName(RealNameData data) {

                DataCenter.getInstance().getUserData(ctx).setRealNameVerified(true);
                DataCenter.getInstance().getUserData(ctx).setBirthday(data.getBirthday());

                //update userInfo
                DataCenter.getInstance().saveUserData(ctx);

                if (callback != null) {

                    UiUtil.runOnUiThread(new Runnable(){
                        public void run() {
                            callback.onSuccess(null);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errCode, final String msg) {
                if (callback != null) {

                    UiUtil.runOnUiThread(new Runnable(){
                        public void run() {
                            callback.onError(errCode, StringUtil.isEmpty(msg) ? ErrorMessage.getMessage(ctx, errCode) : msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 登录后检测实名
     *
     * @param ctx                   上下文
     * @param accountState          账号状态
     * @param isQuickRegister       是否是游客注册
     * @param callback              结果回调
     */
    public void checkAfterLogin(Context ctx, int accountState, boolean isQuickRegister, final ResultCallback<Void> callback) {
        // The callback is stored before any branch, even when it also runs immediately below, so a
        // later invokeVerifyCallback fires it as well.
        verifyCallback = callback;
        UserData userData = DataCenter.getInstance().getUserData(ctx);
        boolean hasBind = userData.isPhoneBound();
        boolean hasVerify = userData.isRealNameVerified();
        boolean needBindPhone = userData.isShowBindPhone();

        //条件检测
        boolean isNormalAccountRegister = (accountState == 1) && !isQuickRegister;

        // State 1 skips all verification, and state 2 becomes the activities' force flag.
        int verifyState = userData.getVerifyState();
        int verifyType = userData.getVerifyType();
        // With state 1, the bind page opens with force true only for a normal account register
        // (state 1 and not a quick register) or when the bind prompt flag is set; otherwise the
        // callback completes.
        if (verifyState == 1) {
            if (isNormalAccountRegister || needBindPhone) {
                BindPhoneActivity.start(ctx, 0,
                        true, false);
            } else if (callback != null){
                callback.onResult(null);
            }
        } else {
            // For the phone type, a bound phone is enough. Without one, a verified user sees the
            // bind page only when the bind prompt flag is set, and an unverified user always sees
            // it, forced when the state is 2.
            if (verifyType == 1) {//手机实名
                if (hasBind) {
                    if (callback != null){
                        callback.onResult(null);
                    }
                } else {
                    if (hasVerify) {
                        if (needBindPhone) {
                            BindPhoneActivity.start(ctx, 0,
                                    true, false);
                        } else if (callback != null){
                            callback.onResult(null);
                        }
                    } else {
                        //提示绑定手机
                        BindPhoneActivity.start(ctx, 0,
                                verifyState == 2,
                                false);
                    }
                }

            } else {//身份证实名
                //条件检测
                if (isNormalAccountRegister || needBindPhone) {
                    //提示实名信息和绑定手机
                    BindPhoneActivity.start(ctx, 0,
                            true, !hasVerify);

                } else if (hasVerify) {
                    // This branch is reached only for the ID type, when the user is verified and
                    // neither a normal register nor the bind prompt applies.
                    if (callback != null){
                        callback.onResult(null);
                    }

                } else {
                    //提示实名信息
                    VerifyIdActivity.start(ctx, 0,
                            verifyState == 2);
                }
            }
        }
    }

    /**
     * 启动时检测实名状态
     */
    public void checkVerifyOnStart(Context ctx) {
        //检测实名信息
        UserData userData = DataCenter.getInstance().getUserData(ctx);
        int verifyType = userData.getVerifyType();
        // The phone type always completes at start. The ID type completes when the user is
        // verified or the state is 1, and otherwise opens the ID page, forced when the state is 2.
        // Completing here fires the stored verifyCallback, since no callback is passed in.
        if (verifyType == 1) {
            invokeVerifyCallback();

        } else {
            int verifyState = userData.getVerifyState();
            boolean hasVerify = userData.isRealNameVerified();
            if (hasVerify || verifyState == 1) {//实名状态可用
                invokeVerifyCallback();

            } else {
                VerifyIdActivity.start(ctx, 0, verifyState == 2);
            }
        }
    }

    /**
     * 进行某项操作前检测实名信息
     *
     * @param ctx           上下文
     * @param fromWhere     哪里操作的
     * @param callback      实名检测回调
     */
    public void checkBeforeAction(Context ctx, int fromWhere, ResultCallback<Void> callback) {
        final UserData userData = DataCenter.getInstance().getUserData(ctx);
        int actionVerifyState = userData.getActionVerifyState();
        int verifyType = userData.getVerifyType();
        // Action state 0 lets every action through. Any other state checks by verify type, and
        // state 2 forces the page. Example: for the ID type with an unverified user and state 2,
        // VerifyIdActivity opens with force true and the callback is kept for later.
        if (actionVerifyState == 0) {
            if (callback != null){
                callback.onResult(null);
            }
        } else {
            //需要实名认证
            if (verifyType == 1) {//手机号码实名
                final boolean hasBind = userData.isPhoneBound();
                boolean hasVerify = userData.isRealNameVerified();
                // For the phone type, either a bound phone or a completed verification lets the
                // action proceed.
                if (hasBind || hasVerify) {//验证成功
                    if (callback != null){
                        callback.onResult(null);
                    }
                } else {
                    verifyCallback = callback;
                    BindPhoneActivity.start(ctx, fromWhere, actionVerifyState == 2, false);
                }

            } else {//身份证实名
                if (userData.isRealNameVerified()) {
                    if (callback != null){
                        callback.onResult(null);
                    }
                } else {
                    verifyCallback = callback;
                    VerifyIdActivity.start(ctx, fromWhere, actionVerifyState == 2);
                }
            }
        }
    }

    /**
     * Fires whichever callback was stored last, and does nothing if none has been stored.
     */
    public void invokeVerifyCallback(){
        if (verifyCallback != null){
            verifyCallback.onResult(null);
        }
    }
}

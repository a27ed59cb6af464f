/*
 * Builds the floating window's icons, menu entries and red-dot state, then hands them one at a
 * time to a callback. loadFloatResources first clears the three static read flags. It then turns
 * the bundled asset images into PNG bytes and reads the message, gift and voucher state from
 * DataCenter. Finally it pushes the six icon images, every menu item and the status, in that
 * order, through the same callback. buildStatus and updateItemMark2 share the read flags, so once
 * an item's dot is dismissed, later status builds leave it out until resetMarks runs again.
 */
package com.rensavex.core.prompt;

import android.content.Context;
import android.graphics.Bitmap;

import com.rensavex.common.util.BitmapUtil;
import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.callback.ResultCallback;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.util.UiUtil;
import com.rensavex.core.floatwindow.FloatItemSrc;
import com.rensavex.core.floatwindow.FloatMainResBytes;
import com.rensavex.core.floatwindow.FloatResItem;
import com.rensavex.core.floatwindow.FloatWindowRes;
import com.rensavex.core.floatwindow.FloatWindowStatus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FloatResManager {
    private static final String TAG = Logger.tag("FloatResManager");
    /**
     * These process-wide read flags are set only by updateItemMark2 and cleared only by
     * resetMarks, so a dismissed dot stays hidden across later buildStatus calls.
     */
    private static boolean msgMarkRead = false;
    private static boolean giftMarkRead = false;
    private static boolean voucherMarkRead = false;

    /** 检测消息是否已读 */
    public static boolean isMsgMarkRead() {
        return msgMarkRead;
    }

    /** 重置消息、礼包、券的已读标记 */
    public static void resetMarks() {
        msgMarkRead = false;
        giftMarkRead = false;
        voucherMarkRead = false;
    }

    /** 初始化获取素材 */
    public static void loadFloatResources(Context context, ResultCallback<FloatResItem> callback) {
        // With no callback, nothing is built, so no asset is decoded.
        if (callback == null) {
            return;
        }

        //标记状态初始化
        resetMarks();

        // The read flags were reset just above, before buildStatus runs, so a fresh load shows
        // every pending dot again.
        final FloatWindowRes res = buildMainRes(context);
        final List<FloatItemSrc> items = buildItems(context);
        final FloatWindowStatus status = buildStatus(context);

        //分发数据
        dispatchFloatRes(res, items, status, callback);
    }

    /** 分发数据 */
    private static void dispatchFloatRes(FloatWindowRes res, List<FloatItemSrc> items, FloatWindowStatus status, ResultCallback<FloatResItem> callback) {
        // Results go out in a fixed order. Indices 0 to 5 carry each icon's normal and marked
        // image, every menu item follows under index 9, and the status comes last under index 10,
        // so a receiver can tell what it got from the index alone.
        callback.onResult(new FloatResItem(0, new FloatMainResBytes(res.getMainNormal())));

        callback.onResult(new FloatResItem(1, new FloatMainResBytes(res.getMainMark())));

        callback.onResult(new FloatResItem(2, new FloatMainResBytes(res.getSmallLeftNormal())));

        callback.onResult(new FloatResItem(3, new FloatMainResBytes(res.getSmallLeftMark())));

        callback.onResult(new FloatResItem(4, new FloatMainResBytes(res.getSmallRightNormal())));

        callback.onResult(new FloatResItem(5, new FloatMainResBytes(res.getSmallRightMark())));

        for (FloatItemSrc item : items) {
            callback.onResult(new FloatResItem(9, item));
        }
        callback.onResult(new FloatResItem(10, status));
    }

    public static FloatWindowStatus buildStatus(Context context) {
        InitData initData = DataCenter.getInstance().getInitData(context);
        UserData userData = DataCenter.getInstance().getUserData(context);

        // A voucher counts only when init data enables vouchers, so a user who holds vouchers
        // while the feature is off gets no voucher dot.
        boolean msg = userData.getUnreadMsgCount() > 0;
        boolean gift = UiUtil.hasNewGift(context);
        boolean voucher = initData.isVoucherEnabled() && userData.getVoucherCount() > 0;

        boolean hideFloat = DataCenter.getInstance().getConfigData(context).isRemoveFloatMark();

        // Mark ids match the item ids built in buildItems: 1 for message, 2 for gift and 3 for
        // voucher. An id is listed only while its source is active and its read flag is false; for
        // example, two unread messages with msgMarkRead false give the list [1].
        List<Integer> markList = new ArrayList<>();

        if (msg && !msgMarkRead) {
            markList.add(1);
        }

        if (gift && !giftMarkRead) {
            markList.add(2);
        }

        if (voucher && !voucherMarkRead) {
            markList.add(3);
        }

        FloatWindowStatus status = new FloatWindowStatus();
        status.setExpanded(false);
        // The main dot depends only on the raw sources and the config switch, not on the read
        // flags, so it stays on after every item dot is dismissed unless hideFloat is set.
        status.setShowMainMark((msg || voucher || gift) && !hideFloat);
        status.setMarkItems(markList);

        return status;
    }

    /**
     * 切换红点提醒
     */
    public static FloatWindowStatus updateItemMark2(Context context, int itemIndex) {
        Logger.d(TAG, "updateItemMark() called with: ctx = [" + context + "], itemId = [" + itemIndex + "]");
        // The status is rebuilt from current data each call rather than cached, so it reflects any
        // change since the last load.
        FloatWindowStatus status = buildStatus(context.getApplicationContext());
        status.setShowMainMark(false);
        // Only an id that currently has a dot flips its read flag. Any other id, including ones
        // outside 1 to 3, returns the fresh status with just the main dot cleared. Example: index
        // 2 with a new gift sets giftMarkRead and removes 2 from the list.
        if (status.getMarkItems().contains(itemIndex)) {
            if (itemIndex == 1) {
                msgMarkRead = true;

            } else if (itemIndex == 2) {
                giftMarkRead = true;

            } else if (itemIndex == 3) {
                voucherMarkRead = true;

            }
            // Passing an Integer object removes the value itself, not the element at that position
            // in the list.
            status.getMarkItems().remove(Integer.valueOf(itemIndex));
        }

        Logger.logf(TAG, "updateItemMark: %s", status);
        return status;
    }

    private static List<FloatItemSrc> buildItems(Context context) {
        List<FloatItemSrc> items = new ArrayList<>();
        // Every entry passes -1 for the three middle fields. Item ids run 0, 1, 2, then 3 only
        // when vouchers are enabled (the same condition buildStatus uses), then 5.
        items.add(new FloatItemSrc(0, -1, -1, -1, ResourceUtil.getString(context, "my_float_account"),
                loadPngBytes(context, "assets/rensavex/my_item_account.png")));
        items.add(new FloatItemSrc(1, -1, -1, -1, ResourceUtil.getString(context, "my_float_msg"),
                loadPngBytes(context, "assets/rensavex/my_item_message.png")));
        items.add(new FloatItemSrc(2, -1, -1, -1, ResourceUtil.getString(context, "my_float_gift"),
                loadPngBytes(context, "assets/rensavex/my_item_gift.png")));
        if (DataCenter.getInstance().getInitData(context).isVoucherEnabled()) {
            items.add(new FloatItemSrc(3, -1, -1, -1, ResourceUtil.getString(context, "my_float_voucher"),
                    loadPngBytes(context, "assets/rensavex/my_item_voucher.png")));
        }
        items.add(new FloatItemSrc(5, -1, -1, -1, ResourceUtil.getString(context, "my_float_help"),
                loadPngBytes(context, "assets/rensavex/my_item_help.png")));
        return items;
    }

    /**
     * 获取悬浮窗主图标资源
     */
    private static FloatWindowRes buildMainRes(Context context) {
        FloatWindowRes floatWindowRes = new FloatWindowRes();
        floatWindowRes.setMainNormal(loadPngBytes(context, "assets/rensavex/my_main_normal.png"));
        floatWindowRes.setMainMark(loadPngBytes(context, "assets/rensavex/my_main_mark.png"));
        floatWindowRes.setSmallLeftNormal(loadPngBytes(context, "assets/rensavex/my_small_left_normal.png"));
        floatWindowRes.setSmallLeftMark(loadPngBytes(context, "assets/rensavex/my_small_left_mark.png"));
        floatWindowRes.setSmallRightNormal(loadPngBytes(context, "assets/rensavex/my_small_right_normal.png"));
        floatWindowRes.setSmallRightMark(loadPngBytes(context, "assets/rensavex/my_small_right_mark.png"));
        return floatWindowRes;
    }

    /**
     * Decodes the asset at scale 1 and re-encodes it as PNG; since PNG is lossless, the quality
     * value of 100 has no effect.
     */
    private static byte[] loadPngBytes(Context context, String picName) {
        //获取图片
        Bitmap bitmap = loadBitmap(context, picName);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    private static Bitmap loadBitmap(Context context, String picName) {
        return BitmapUtil.loadAssetBitmap(context, picName, 1f, false);
    }
}

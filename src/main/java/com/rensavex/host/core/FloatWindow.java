/*
 * Draws the floating menu on the current game activity's content view, from images and items that
 * arrive one by one through onRes. SdkCore then shows, hides and redraws it with each new
 * FloatWindowStatus. A load starts with id 0, which clears old items, and is usable only after id
 * 10 sets loaded. The view tree is built from the items present at that moment and kept in root
 * until hide removes it, so a later show builds it again. expanded records whether the item list
 * is open and resets whenever the view is removed.
 */
package com.rensavex.host.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.floatwindow.FloatItemSrc;
import com.rensavex.core.floatwindow.FloatMainResBytes;
import com.rensavex.core.floatwindow.FloatResItem;
import com.rensavex.core.floatwindow.FloatWindowStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗: 游戏界面左上角的主按钮和菜单项, 素材和红点状态由核心提供
 */
class FloatWindow {
    private static final String TAG = Logger.tag("FloatWindow");

    /**
     * Main button image used when the status asks for no mark; mainMark is used otherwise.
     */
    private Bitmap mainNormal;
    private Bitmap mainMark;
    /**
     * Menu items in arrival order, which is also the order of their rows.
     */
    private final List<FloatItemSrc> items = new ArrayList<>();
    private FloatWindowStatus status;
    /**
     * True once the status of a load has arrived. SdkCore shows the window only while this is set.
     */
    private boolean loaded;
    private boolean expanded;
    /**
     * The built view tree, attached to one activity's content view, or null while hidden.
     */
    private View root;

    /** 收到核心分发的素材, 状态 (id 10) 最后到达 */
    void onRes(FloatResItem item) {
        Object data = item.getData();
        switch (item.getId()) {
            case 0:
                // Clearing loaded first makes show requests hide the window until this new load
                // finishes with id 10.
                loaded = false;
                items.clear();
                mainNormal = decode(((FloatMainResBytes) data).getBytes());
                break;
            case 1:
                mainMark = decode(((FloatMainResBytes) data).getBytes());
                break;
            case 9:
                items.add((FloatItemSrc) data);
                break;
            case 10:
                status = (FloatWindowStatus) data;
                loaded = true;
                break;
            default:
                break;
        }
    }

    boolean isLoaded() {
        return loaded;
    }

    /** 在游戏界面上显示 */
    void show(Activity activity, FloatWindowStatus status) {
        Logger.d(TAG, "show: " + status);
        this.status = status;
        // A root built inside another activity is removed, so a fresh one is built for this
        // activity below.
        if (root != null && root.getContext() != activity) {
            hide();
        }
        if (root == null) {
            root = build(activity);
            FrameLayout content = activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        }
        // Runs after status is assigned, because refresh reads it.
        refresh();
    }

    void hide() {
        if (root != null) {
            ((ViewGroup) root.getParent()).removeView(root);
            root = null;
        }
        // The menu always comes back collapsed after the window is removed.
        expanded = false;
    }

    /** 登出后丢弃素材 */
    void release() {
        hide();
        // With loaded cleared, later show requests hide the window until a new load completes.
        loaded = false;
    }

    /** 主按钮点击的结果: 展开或收起菜单 */
    void toggle(FloatWindowStatus status) {
        // Flips the open state first, so the refresh below draws the list in its new state.
        expanded = !expanded;
        update(status);
    }

    /** 菜单项点击后的新状态 */
    void update(FloatWindowStatus status) {
        this.status = status;
        // Without a view there is nothing to redraw; the status is still kept for the next show.
        if (root != null) {
            refresh();
        }
    }

    private View build(final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "my_host_layout_float"), null);
        view.findViewById(ResourceUtil.getViewId(activity, "my_logo_iv"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SdkCore.core().onFloatClick2(activity);
                    }
                });
        LinearLayout list = view.findViewById(
                ResourceUtil.getViewId(activity, "my_host_float_list_view"));
        // Rows are created only here, so items that arrive after the build appear only after the
        // next hide and show.
        for (final FloatItemSrc item : items) {
            View row = inflater.inflate(
                    ResourceUtil.getLayoutId(activity, "my_host_layout_float_item"), list, false);
            ((ImageView) row.findViewById(ResourceUtil.getViewId(activity, "my_host_item_iv")))
                    .setImageBitmap(decode(item.getIcon()));
            ((TextView) row.findViewById(ResourceUtil.getViewId(activity, "my_host_item_tv")))
                    .setText(item.getName());
            // refresh uses the tag, the item id, to match the row against the status's marked
            // items.
            row.setTag(item.getId());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开对应页面, 再清除该项红点
                    SdkCore.core().onFloatItemClick2(activity, item.getId());
                    SdkCore.core().updateFloatItem2(activity, item.getId());
                }
            });
            list.addView(row);
        }
        return view;
    }

    /** 按状态刷新主图标, 菜单展开和红点 */
    private void refresh() {
        // The root's context is the activity it was built in, needed to look up resource ids.
        Context ctx = root.getContext();
        ((ImageView) root.findViewById(ResourceUtil.getViewId(ctx, "my_logo_iv")))
                .setImageBitmap(status.isShowMainMark() ? mainMark : mainNormal);
        ViewGroup list = root.findViewById(
                ResourceUtil.getViewId(ctx, "my_host_float_list_view"));
        list.setVisibility(expanded ? View.VISIBLE : View.GONE);
        int markId = ResourceUtil.getViewId(ctx, "my_host_item_mark_iv");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The row's tag is checked with contains, so the status must list ids equal to the
            // tagged item ids.
            boolean mark = status.getMarkItems().contains(row.getTag());
            row.findViewById(markId).setVisibility(mark ? View.VISIBLE : View.GONE);
        }
    }

    private static Bitmap decode(byte[] bytes) {
        // BitmapFactory returns null for bytes it cannot decode, which leaves the image view
        // empty.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}

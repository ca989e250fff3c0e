package ad.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.five_corp.ad.AdController;

import core.ContentType;

import download.DownloadManager;
import download.EnqueueOwnerTask;

import exceptions.AdPlayerException;

import source.SourceInfo;

import session.WindowState;

import ui.AdLayout;
import ui.Viewability;

import util.ViewRefs;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The abstract base class of the attached view.
 */
public abstract class AdViewBase extends FrameLayout {
    /**
     * The Context passed in at construction, also handed to the viewability check.
     */
    public final Context context;
    public final SourceInfo creative;
    // The layout where we will be adding the ads as child views.
    // 广告视图的布局包装类 每次resize时重新setlayout
    public final AdLayout layout;
    // Listener for ad events.
    public final AdListener adEvents;
    // 这个Handler是主线程的handler
    public final Handler handler;
    // Stores weak references to custom views counted in the viewability.
    public final ViewRefs viewRefs;

    // Attachment state shared with the ad controller.
    public final WindowState windowState;
    // Whether the window currently has focus; updated by the focus listener.
    public boolean active = true;

    // 上一次的测量结果Size
    public int lastWidthSpec;
    public int lastHeightSpec;

    // 线程锁 保护active和viewRefs
    public final Object lock = new Object();
    /**
     * Kept in a field so the same listener instance can be removed in onDetachedFromWindow; a new
     * method reference would not match the registered one.
     */
    public final ViewTreeObserver.OnWindowFocusChangeListener focusChangeListener;

    public abstract void releaseResources();

    public AdViewBase(Context context, SourceInfo creative, WindowState windowState, AdController adEvents) {
        super(context);
        this.context = context;
        this.creative = creative;
        this.adEvents = adEvents;
        // Bound to the main looper whatever thread constructs the view.
        handler = new Handler(Looper.getMainLooper());

        viewRefs = new ViewRefs();
        this.windowState = windowState;

        // 创建广告默认宽高，之后可以改变
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(0, 0);
        // create the ad layout.
        layout = new AdLayout(context, adLayoutParams);
        // 添加广告布局到自身上
        addView(layout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));


        // Every focus change goes through setActive, so viewability drops to 0 while the window
        // lacks focus.
        focusChangeListener = this::setActive;
    }

    /**
     * 创建广告视图
     */
    public static AdViewBase create(
            Context context,
            PlayerContext playerContext,
            SourceInfo creative,
            WindowState windowState,
            AdController adEvents)
            throws AdPlayerException {
        // Only MOVIE and IMAGE are built; any other type throws an unchecked RuntimeException, not
        // AdPlayerException.
        ContentType creativeType = creative.item.type;
        switch (creativeType) {
            case MOVIE:
                return new MoviePlayerAdView(context, playerContext, creative, windowState, adEvents);
            case IMAGE:
                return new ImageAdView(context, creative, windowState, adEvents);
            default:
                throw new RuntimeException("Unknown CreativeType: " + creativeType);
        }
    }

    // Called when the window focus changes.
    public void setActive(boolean active) {
        // active is read under the same lock in getViewability, so a reader sees either the old or
        // the new value.
        synchronized (lock) {
            this.active = active;
        }
        // 更新可见性
        updateVisibility();
    }

    // The visible ratio of the ad, taking the active status into account.
    public final double getViewability() {
        // Returns 0.0 when inactive or not viewable. Cleared weak references are pruned here as a
        // side effect, so viewRefs shrinks even when the result is discarded.
        HashSet<Object> customViews;
        synchronized (lock) {
            if (!active) return 0.0;
            // Collect the custom views still alive and drop the cleared references.
            customViews = new HashSet<>();
            ArrayList alive = new ArrayList();
            Iterator iterator = viewRefs.refs.iterator();
            while (iterator.hasNext()) {
                Reference reference = (WeakReference) iterator.next();
                Object view = reference.get();
                if (view != null) {
                    alive.add(reference);
                    customViews.add(view);
                }
            }
            // The list is replaced with only the live references while the lock is held, so no
            // other thread sees a half-filtered list.
            viewRefs.refs = alive;
        }

        // 检查view是否还在窗口或者view树
        if (!Viewability.isViewable(context, this)) return 0.0;

        // Geometry is measured outside the lock, using the snapshot of custom views taken above.
        double p =
                Viewability.visibleRatio(
                        layout,
                        creative.format.visibleArea,
                        customViews);

        // A ratio within the tolerance of full counts as fully visible: with p = 0.97 and a
        // tolerance of 0.05, 1.02 >= 1.0 returns 1.0. Otherwise p is returned unchanged.
        if (p + creative.settings.viewabilityTolerance >= 1.0) return 1.0;
        return p;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Start listening to WindowFocusChange for view visibility tracking.
        getViewTreeObserver()
                .addOnWindowFocusChangeListener(focusChangeListener);

        // Notify the window state.
        // Acts only on the transition from detached to attached. A repeated attach without a
        // detach does nothing.
        if (!windowState.attached) {
            windowState.attached = true;
            // 如果已经正式准备好广告
            if (windowState.ready) {
                AdController controller = (AdController) windowState.adController;
                // 先resume view
                if (controller.view != null) controller.view.resume();
                // 如果没有结束
                if (!controller.ended) {
                    // 弱引用获取广告Info
                    SourceInfo source = controller.sourceRef.get();

                    // 如果获取到广告Info并且请求没有发生
                    if (!controller.requested && source != null) {
                        // The creative is held weakly, so a collected creative enqueues nothing.
                        // Setting requested ensures the enqueue is posted at most once per
                        // controller, even across reattachments.
                        DownloadManager downloadManager = controller.downloadManager;
                        // 消息队列发送任务
                        downloadManager.handler.post(new EnqueueOwnerTask(downloadManager, source));
                        // 更改为已经开始请求
                        controller.requested = true;
                    }
                    // 设置截止时间
                    if (controller.timeoutMillis != null) {
                        // The deadline is re-armed on every attach in the uptime clock. For
                        // example, uptime 10,000 and timeout 5,000 give 15,000.
                        controller.deadlineMillis =
                                SystemClock.uptimeMillis() + controller.timeoutMillis;
                    }
                }
            }
        }
    }

    // 移除view的时候
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stop listening to WindowFocusChange.
        getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);

        // Notify the window state.
        // Read before attached is cleared below; after the clear the condition could no longer be
        // evaluated.
        boolean shouldRelease = windowState.attached && windowState.ready;
        if (windowState.attached) {
            windowState.attached = false;
            if (shouldRelease) {
                // Long.MAX_VALUE keeps the deadline from ever passing while detached, until the
                // next attach sets it again.
                AdController controller = (AdController) windowState.adController;
                // stop the timer.
                controller.deadlineMillis = Long.MAX_VALUE;
                // pause the AdView.
                if (controller.view != null) controller.view.pause();
            }
        }
    }

    /**
     * 测量
     *
     * @param widthMeasureSpec  宽
     * @param heightMeasureSpec 高
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // 父布局有改变需要重新设置布局
            if (lastWidthSpec != widthMeasureSpec || lastHeightSpec != heightMeasureSpec) {
                // Raw specs are compared, mode bits included, so the same size with a different
                // mode still rebuilds the child layout params.
                lastWidthSpec = widthMeasureSpec;
                lastHeightSpec = heightMeasureSpec;
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                // resize the ad renderer
                FrameLayout.LayoutParams params = layout.layoutParams = new FrameLayout.LayoutParams(width, height);
                // All children of layout share this one LayoutParams instance.
                for (int i = 0; i < layout.getChildCount(); i++) {
                    layout.getChildAt(i).setLayoutParams(params);
                }
            }
        } catch (Throwable p) {
            // report the exception
            ErrorReporter.report(p);
        }

        // Runs even when the resize above threw; the failure is only reported, never rethrown.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public abstract void reset();

    public abstract boolean isReady();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract boolean isPlaying();

    public abstract boolean isMuted();

    // Change the mute status of the ad.
    public abstract void setMuted(boolean b);

    public abstract void updateVisibility();

    public abstract void resume();

    public abstract void pause();
}

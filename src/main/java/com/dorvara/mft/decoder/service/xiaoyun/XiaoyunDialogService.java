/*
 * Bound service that shows a draggable floating icon over other apps. XiaoyunHelper binds to it,
 * obtains the instance through MyBinder and calls createFloatView or removeFloatView.
 * createFloatView adds an overlay window at a position restored from shared preferences and starts
 * a background thread that refreshes a frequency label every 2 seconds while VCI logging is on.
 * Touches on the icon and the badge both go through onIconTouch, which moves the window and
 * decides whether the click that follows counts. Position is saved on each release, and the
 * overlay is removed on the main thread.
 */
package com.dorvara.mft.decoder.service.xiaoyun;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvara.mft.decoder.R;
import com.dorvara.mft.decoder.application.ActivityController;
import com.dorvara.mft.decoder.common.Common;
import com.dorvara.mft.decoder.jsmanager.impl.JSVciManagerImpl;
import com.dorvara.mft.decoder.managers.ChatManager;
import com.dorvara.mft.decoder.managers.vci.RuntimeCfgManager;
import com.dorvara.mft.decoder.ui.enginelist.EngineListActivity;
import com.dorvara.mft.decoder.util.Thread.ThreadUtil;
import com.dorvara.mft.decoder.utils.DecoderUtil;
import com.dorvara.mft.decoder.utils.View.IntentUtil;
import com.dorvara.mft.decoder.utils.data.SPUtils;
import com.crs.devicecnnt.base.LLog;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

public class XiaoyunDialogService extends Service {

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private LinearLayout mFloatLayout;
    private ImageView mFloatImageView;

    private TextView mNewMsgView;
    private TextView mFreqView;

    /**
     * Preference keys for the saved overlay position; when nothing is saved, createFloatView falls
     * back to x 30 and y 800.
     */
    private String XIAOYUN_FLOAT_VIEW_X = "xiaoyun_float_view_x";
    private String XIAOYUN_FLOAT_VIEW_Y = "xiaoyun_float_view_y";

    private long mMoveStartTime = 0;
    private long mMoveEndTime = 0;
    /**
     * Set by onIconTouch and read by onIconClick: true means the gesture was a drag or a long
     * press, so the click is ignored.
     */
    private boolean mIsClick = false;

    private MyBinder mBinder = new MyBinder();
    /**
     * Main-looper handler so that window removal always runs on the UI thread, whichever thread
     * calls removeFloatView.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Common.Companion.getInstance().getHasSystemAlertPermission();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //每次通过startService()方法启动Service时都会被回调
        return super.onStartCommand(intent, flags, startId);
    }

    void createFloatView(){
        // Guard makes repeated show requests no-ops while an overlay already exists.
        if (mFloatLayout != null) {
            return;
        }
        mLayoutParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        //兼容8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        mLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the window underneath while touches on the
        // icon still reach it.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        mLayoutParams.x = SPUtils.Companion.get(this, XIAOYUN_FLOAT_VIEW_X, 30);
        mLayoutParams.y = SPUtils.Companion.get(this, XIAOYUN_FLOAT_VIEW_Y, 800);
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_xiaoyun_float, null);
        mWindowManager.addView(mFloatLayout, mLayoutParams);

        mFloatImageView = mFloatLayout.findViewById(R.id.iv_float);
        mNewMsgView = mFloatLayout.findViewById(R.id.newMsgTv);
        mFreqView = mFloatLayout.findViewById(R.id.msg);
        // A new polling thread is started each time an overlay is created; it ends on its own once
        // VCI logging is switched off.
        new Thread(() -> updateFreqText(new DecimalFormat("0.00"))).start();


        mFloatImageView.setOnTouchListener((v, event) -> {
            return onIconTouch(event, v);
        });

        mNewMsgView.setOnTouchListener((v, event) -> {
            return onIconTouch(event, v);
        });

        mFloatImageView.setOnClickListener(v -> {onIconClick();});

        mNewMsgView.setOnClickListener(v -> {onIconClick();});
    }

    //显示VCI日志时，每2秒刷新一次收发频率
    private void updateFreqText(DecimalFormat decFmt){
        // The condition is rechecked every 2 seconds; if logging is already off, the thread exits
        // at once and the label keeps its layout text.
        while(Common.Companion.getInstance().isShowVciLog()){
            try {
                // Figures are shown only while EngineListActivity is on top and the data-stream
                // switch is on; otherwise the label is cleared.
                if(ActivityController.INSTANCE.top() instanceof EngineListActivity) {
                    if(!RuntimeCfgManager.Companion.getInstance().getDataStreamSwitch()){
                        // This loop runs off the main thread, so every text change is posted to
                        // the view instead of being set directly.
                        mFreqView.post(() -> mFreqView.setText(""));
                    }else {
                        String value = "Order:" + decFmt.format(JSVciManagerImpl.Companion.getRcvOrderFreq()) + "次/秒, "
                                + "Calc:" + decFmt.format(JSVciManagerImpl.Companion.getCalcValueFreq()) + "次/秒, "
                                + "UI:" + decFmt.format(JSVciManagerImpl.Companion.getRefreshUIFreq()) + "次/秒";
                        mFreqView.post(() -> mFreqView.setText(value));
                        LLog.INSTANCE.e(value);
                    }
                }else {
                    mFreqView.post(() -> mFreqView.setText(""));
                }
                ThreadUtil.sleepTime(2000);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    void removeFloatView(){
        // The null check runs on the caller's thread, but removal and clearing happen later on the
        // main thread; until that task runs, createFloatView still sees the old layout and returns
        // early.
        if (mFloatLayout != null) {
            mHandler.post(() -> {
                mWindowManager.removeView(mFloatLayout);
                mFloatLayout = null;
            });
        }
    }

    /**
     * Returning true consumes the event, which keeps the view's own click handling from firing.
     * DOWN returns false so the view can track a click, MOVE returns true and drags the window,
     * and UP returns true after a drag or long press.
     */
    private boolean onIconTouch(MotionEvent event, View v){
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mIsClick = false;
            mMoveStartTime = System.currentTimeMillis();
            break;
        case MotionEvent.ACTION_MOVE:
            mIsClick = true;
            // Centres the window on the finger; y also subtracts the status bar height, e.g. rawY
            // 900, view height 100, bar 60 gives y = 900 - 50 - 60 = 790.
            mLayoutParams.x = (int) event.getRawX() - v.getMeasuredWidth() / 2;
            mLayoutParams.y = (int) event.getRawY() - v.getMeasuredHeight() / 2 - getStatusBarHeight();
            if (mFloatLayout != null) {
                mWindowManager.updateViewLayout(mFloatLayout, mLayoutParams);
            }
            break;
        case MotionEvent.ACTION_UP:
            mMoveEndTime = System.currentTimeMillis();
            // Example: press at 0 ms and release at 150 ms with no MOVE leaves mIsClick false, so
            // the click fires; release at 250 ms sets it true and the click is suppressed.
            if ((mMoveEndTime - mMoveStartTime) > 200) {
                mIsClick = true;
            }
            // Saved on every release so the next createFloatView restores the window where it was
            // dropped.
            SPUtils.Companion.put(this, XIAOYUN_FLOAT_VIEW_X, mLayoutParams.x);
            SPUtils.Companion.put(this, XIAOYUN_FLOAT_VIEW_Y, mLayoutParams.y);
            break;
        }
        return mIsClick;
    }

    private void onIconClick(){
        // Proceeds only for a short tap with no drag; in the decoder app it opens chat and keeps
        // the overlay, otherwise it removes the overlay first and then opens the activity.
        if(!mIsClick) {
                if (DecoderUtil.INSTANCE.isDecoderApp()){
                    ChatManager.Companion.getInstance().startChatWithGroupId(XiaoyunDialogService.this);
                } else {
                    //移除浮窗
                    removeFloatView();
                    IntentUtil.INSTANCE.startXiaoyunActivity(XiaoyunDialogService.this);
                }
        }
    }
    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        @SuppressLint({"InternalInsetResource", "DiscouragedApi"})
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Hands out the service instance itself, so the cast in XiaoyunHelper only works for clients
     * in the same process.
     */
    public class MyBinder extends Binder {
        public XiaoyunDialogService getXiaoyunDialogService() {
            return XiaoyunDialogService.this;
        }
    }

    @Override
    public void onDestroy() {
        // Removal is posted to the main handler, so the overlay disappears only after onDestroy
        // has returned.
        removeFloatView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}

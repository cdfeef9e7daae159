/*
 * Lazily created singleton that owns the binding to XiaoyunDialogService and forwards show and
 * hide requests to it. bindXiaoyunDialogService binds with auto-create, and onServiceConnected
 * stores the service instance. Until that happens, or after unbinding, showXiaoYunDialog and
 * hideXiaoYunDialog do nothing. Every public method first checks the custom-config support flag,
 * and show and hide are also skipped in the decoder app.
 */
package com.dorvara.mft.decoder.service.xiaoyun;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.dorvara.mft.decoder.config.ConfigManager;
import com.dorvara.mft.decoder.utils.DecoderUtil;

public class XiaoyunHelper {

    /**
     * Volatile, so the double-checked locking in getInstance never lets another thread see a
     * partly constructed instance.
     */
    private static volatile XiaoyunHelper mInstance;

    /**
     * Set only by the connection callback; it stays null until binding completes and is cleared on
     * unbind or disconnect.
     */
    private XiaoyunDialogService xiaoyunDialogService = null;

    private XiaoyunHelper() {
    }

    public static XiaoyunHelper getInstance() {
        if (mInstance == null) {
            synchronized (XiaoyunHelper.class) {
                if (mInstance == null) {
                    mInstance = new XiaoyunHelper();
                }
            }
        }
        return mInstance;
    }

    public void showXiaoYunDialog() {
        if (ConfigManager.getInstance().getCustomConfig().isSupportXiaoYunService()&&!DecoderUtil.INSTANCE.isDecoderApp()) {
            // A show request made before the connection completes is dropped, not queued.
            if (xiaoyunDialogService != null) {
                xiaoyunDialogService.createFloatView();
            }
        }
    }

    public void hideXiaoYunDialog() {
        if (ConfigManager.getInstance().getCustomConfig().isSupportXiaoYunService()&&!DecoderUtil.INSTANCE.isDecoderApp()) {
            if (xiaoyunDialogService != null) {
                xiaoyunDialogService.removeFloatView();
            }
        }
    }

    /**
     * 启动小云悬浮窗服务并与上下文绑定
     */
    public void bindXiaoyunDialogService(Context context) {
        if (!ConfigManager.getInstance().getCustomConfig().
                isSupportXiaoYunService()) {
            return;
        }
        Intent itXiaoYun = new Intent(context, XiaoyunDialogService.class);
        //BIND_AUTO_CREATE 在绑定的时候，service不存在时，会自动创建，如果不加这个，绑定的时候service不存在，就获取不到service
        context.bindService(itXiaoYun, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unBindXiaoyunDialogService(Context context) {
        if (!ConfigManager.getInstance().getCustomConfig().
                isSupportXiaoYunService()) {
            return;
        }
        try {
            // unbindService throws IllegalArgumentException if this connection is not bound; that
            // case is logged and the stored service reference is left unchanged.
            context.unbindService(serviceConnection);
            // A normal unbind does not trigger onServiceDisconnected, so the reference must be
            // cleared here.
            xiaoyunDialogService = null;
        } catch (Exception e) {
            Log.d("XiaoyunHelper", "unBindXiaoyunDialogService : " + e.getMessage());
        }
    }


    public void stopXiaoyunDialogService(Context context) {
        if (!ConfigManager.getInstance().getCustomConfig().
                isSupportXiaoYunService()) {
            return;
        }
        try {
            Intent itXiaoYun = new Intent(context, XiaoyunDialogService.class);
            // A started service is not destroyed while a BIND_AUTO_CREATE binding is still active,
            // so stopping it takes effect only after unbinding.
            context.stopService(itXiaoYun);
        } catch (Exception e) {
            Log.d("XiaoyunHelper", "stopXiaoyunDialogService : " + e.getMessage());
        }
    }

    //实例化ServiceConnection
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast succeeds only because the service runs in this process and returns its
            // local MyBinder object.
            XiaoyunDialogService.MyBinder binder = (XiaoyunDialogService.MyBinder) iBinder;
            //获得service
            xiaoyunDialogService = binder.getXiaoyunDialogService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the connection is lost unexpectedly; the overlay is removed and the
            // reference cleared so later show and hide calls do nothing.
            xiaoyunDialogService.removeFloatView();
            xiaoyunDialogService = null;

        }
    };

}

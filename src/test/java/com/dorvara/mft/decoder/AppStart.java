/*
 * Prints the started app's state instead of asserting it. The service is created by hand and its
 * binder handed to the shadow application, so that the helper's bind has something to connect to.
 * Output covers the Application class, the activity on top, and the overlay window's position with
 * the contents of two of its text views.
 */
package com.dorvara.mft.decoder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvara.mft.decoder.application.ActivityController;
import com.dorvara.mft.decoder.service.xiaoyun.XiaoyunDialogService;
import com.dorvara.mft.decoder.service.xiaoyun.XiaoyunHelper;
import com.dorvara.mft.decoder.ui.enginelist.EngineListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app in Robolectric: the manifest's Application, EngineListActivity in front, the overlay
 * service bound and shown. Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Created first, so that ActivityController has an activity on top when it is printed.
        Robolectric.buildActivity(EngineListActivity.class).setup();
        Intent intent = new Intent(app, XiaoyunDialogService.class);
        XiaoyunDialogService service = Robolectric.buildService(XiaoyunDialogService.class, intent).create().get();
        // Robolectric binds nothing by itself; without this mapping the bind below would deliver
        // no binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, XiaoyunDialogService.class), service.onBind(intent));
        XiaoyunHelper.getInstance().bindXiaoyunDialogService(app);
        // Runs the queued connection callback, so the helper has the service before show is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        XiaoyunHelper.getInstance().showXiaoYunDialog();
        // Lets posted window work and text updates run before the windows are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("In front: " + ActivityController.INSTANCE.top().getClass().getName());
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            // Windows without iv_float, such as the activity's own window, are skipped.
            if (window.findViewById(R.id.iv_float) == null) {
                continue;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            System.out.println("Overlay at x=" + params.x + ", y=" + params.y);
            System.out.println("newMsgTv: \"" + ((TextView) window.findViewById(R.id.newMsgTv)).getText() + "\"");
            System.out.println("msg: \"" + ((TextView) window.findViewById(R.id.msg)).getText() + "\"");
        }
    }
}

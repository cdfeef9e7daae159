/*
 * Drives the Xiaoyun overlay through XiaoyunHelper and a XiaoyunDialogService created by
 * Robolectric, covering binding, showing and hiding the floating window, dragging and tapping its
 * icon, the rates line, and the teardown paths. setUp hands the service's binder to the shadow
 * application so that helper binds succeed. The tests then idle the main looper, letting queued
 * connection and window callbacks run before windows are read from the shadow window manager. The
 * helper and the config objects are shared singletons, so tearDown unbinds any remaining
 * connection and resets the switches.
 */
package com.dorvara.mft.decoder.service.xiaoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvara.mft.decoder.R;
import com.dorvara.mft.decoder.common.Common;
import com.dorvara.mft.decoder.config.ConfigManager;
import com.dorvara.mft.decoder.jsmanager.impl.JSVciManagerImpl;
import com.dorvara.mft.decoder.managers.ChatManager;
import com.dorvara.mft.decoder.managers.vci.RuntimeCfgManager;
import com.dorvara.mft.decoder.ui.enginelist.EngineListActivity;
import com.dorvara.mft.decoder.ui.xiaoyun.XiaoyunActivity;
import com.dorvara.mft.decoder.utils.DecoderUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class XiaoyunTest {

    /**
     * Shared singleton: a connection left here by one test would carry into the next, hence the
     * unbind in tearDown.
     */
    private final XiaoyunHelper helper = XiaoyunHelper.getInstance();
    private Application app;
    private ServiceController<XiaoyunDialogService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, XiaoyunDialogService.class);
        // Only created, not started; the tests reach the service through binding.
        controller = Robolectric.buildService(XiaoyunDialogService.class, intent).create();
        // Robolectric binds nothing by itself: it hands the service's own binder to the connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, XiaoyunDialogService.class), controller.get().onBind(intent));
        // As on Android, an unbind calls no onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void tearDown() {
        // Unbinds only while a connection is still bound, since tests that unbind themselves or
        // never bind leave none.
        if (!shadowOf(app).getBoundServiceConnections().isEmpty()) {
            helper.unBindXiaoyunDialogService(app);
            idle();
        }
        // Reset to the values these switches start with, because the objects holding them persist
        // across tests.
        ConfigManager.getInstance().getCustomConfig().setSupportXiaoYunService(true);
        DecoderUtil.INSTANCE.setDecoderApp(false);
        Common.Companion.getInstance().setShowVciLog(false);
        RuntimeCfgManager.Companion.getInstance().setDataStreamSwitch(false);
    }

    private static void idle() {
        // Runs everything queued on the main looper, including bind callbacks and posted window
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bindAndShow() {
        helper.bindXiaoyunDialogService(app);
        // Delivers onServiceConnected before show needs the service.
        idle();
        helper.showXiaoYunDialog();
        idle();
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> found = new ArrayList<>();
        for (View view : windows.getViews()) {
            // iv_float marks the overlay; activity windows lack it and are filtered out.
            if (view.findViewById(R.id.iv_float) != null) {
                found.add(view);
            }
        }
        return found;
    }

    private View icon() {
        return overlays().get(0).findViewById(R.id.iv_float);
    }

    private static void touch(View view, int action, float x, float y) {
        // Each event takes the current uptime as both its down and event time, so the gap between
        // a gesture's events is the real time that passes between touch calls.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Down at the window's default place, a move to (x, y), and up there, all at once. */
    private static void drag(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, 40, 810);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 40, 810);
        touch(view, MotionEvent.ACTION_UP, 40, 810);
    }

    private static WindowManager.LayoutParams place(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    @Test
    public void bindKeepsTheServiceThatShowThenUses() {
        helper.bindXiaoyunDialogService(app);
        idle();
        // One bound connection shows that the bind went through with the config switch on.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // No idle follows, so the window is expected to be added before show returns.
        helper.showXiaoYunDialog();
        assertEquals(1, overlays().size());
    }

    @Test
    public void customConfigOffBindsNothingAndShowsNothing() {
        // With the switch off, bind must register no connection at all.
        ConfigManager.getInstance().getCustomConfig().setSupportXiaoYunService(false);
        helper.bindXiaoyunDialogService(app);
        idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        ConfigManager.getInstance().getCustomConfig().setSupportXiaoYunService(true);
        helper.bindXiaoyunDialogService(app);
        idle();
        // Turned off after a successful bind, so show itself must check the switch too.
        ConfigManager.getInstance().getCustomConfig().setSupportXiaoYunService(false);
        helper.showXiaoYunDialog();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void showAddsOneOverlayWindowAtTheDefaultPlace() {
        bindAndShow();
        // A second show while the window is visible must not add a second window.
        helper.showXiaoYunDialog();
        List<View> windows = overlays();
        assertEquals(1, windows.size());
        // The default origin (30, 800), with the overlay window type used for drawing over other
        // apps.
        assertEquals(30, place(windows.get(0)).x);
        assertEquals(800, place(windows.get(0)).y);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, place(windows.get(0)).type);
    }

    @Test
    public void hideRemovesTheWindow() {
        bindAndShow();
        helper.hideXiaoYunDialog();
        // Idles in case the removal is posted rather than done at once.
        idle();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void dragMovesTheWindowAndTheNextShowRestoresIt() {
        bindAndShow();
        View icon = icon();
        drag(icon, 500, 900);
        // Centred under the finger: the icon is 48 px square here, and the status bar 24 px.
        int x = 500 - 24;
        int y = 900 - 24 - 24;
        // Worked through, the window is expected at x = 500 − 24 = 476 and y = 900 − 24 − 24 =
        // 852.
        assertEquals(x, place(overlays().get(0)).x);
        assertEquals(y, place(overlays().get(0)).y);

        helper.hideXiaoYunDialog();
        idle();
        // Show after hide reuses the dragged place, not the (30, 800) default.
        helper.showXiaoYunDialog();
        assertEquals(x, place(overlays().get(0)).x);
        assertEquals(y, place(overlays().get(0)).y);
    }

    @Test
    public void tapRemovesTheWindowAndOpensTheXiaoyunScreen() {
        bindAndShow();
        View icon = icon();
        // A short down and up at one spot counts as a tap.
        tap(icon);
        idle();
        assertTrue(overlays().isEmpty());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(XiaoyunActivity.class.getName(), started.getComponent().getClassName());
        // Android needs this flag when a context that is not an activity starts an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void quickDragAndLongPressAreNoTap() throws InterruptedException {
        bindAndShow();
        View icon = icon();
        // A move followed by an up counts as a drag, not a tap, even though it takes almost no
        // time.
        drag(icon, 300, 600);
        idle();
        touch(icon, MotionEvent.ACTION_DOWN, 40, 810);
        // Holding for 250 ms before the up must not count as a tap either.
        Thread.sleep(250);
        touch(icon, MotionEvent.ACTION_UP, 40, 810);
        idle();
        // No started activity and the window still present mean neither gesture was taken as a
        // tap.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, overlays().size());
    }

    @Test
    public void inTheDecoderAppShowAddsNothingAndTapOpensTheGroupChat() {
        bindAndShow();
        helper.hideXiaoYunDialog();
        idle();
        // Set after the hide, so the earlier window is gone and this switch alone decides the next
        // show.
        DecoderUtil.INSTANCE.setDecoderApp(true);
        helper.showXiaoYunDialog();
        assertTrue(overlays().isEmpty());

        ChatManager.Companion.getInstance().setGroupId("group-7");
        // Called directly to get an icon even though show refuses to add one here.
        controller.get().createFloatView();
        View icon = icon();
        tap(icon);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(XiaoyunActivity.class.getName(), started.getComponent().getClassName());
        // The group ID set on ChatManager is expected to ride along as the intent extra.
        assertEquals("group-7", started.getStringExtra(XiaoyunActivity.EXTRA_GROUP_ID));
        // Unlike the tap outside the decoder app, this one leaves the window in place.
        assertEquals(1, overlays().size());
    }

    private static String awaitText(TextView view, String expected) throws InterruptedException {
        // Polls up to 60 times, 100 ms apart, about 6 s in all, idling after each sleep so that
        // text posted from the rates thread reaches the view.
        for (int i = 0; i < 60 && !expected.contentEquals(view.getText()); i++) {
            Thread.sleep(100);
            idle();
        }
        // Returns the current text even on timeout, so the assertEquals that follows reports what
        // was actually shown.
        return view.getText().toString();
    }

    @Test
    public void ratesLineShowsWhileEngineListIsInFrontWithDataStreamOn() throws InterruptedException {
        JSVciManagerImpl.Companion.setRcvOrderFreq(1.5);
        // The int 2 widens to the double 2.0 and is expected to appear as 2.00.
        JSVciManagerImpl.Companion.setCalcValueFreq(2);
        JSVciManagerImpl.Companion.setRefreshUIFreq(3.25);
        RuntimeCfgManager.Companion.getInstance().setDataStreamSwitch(true);
        Common.Companion.getInstance().setShowVciLog(true);
        // Having EngineListActivity in front is one of the conditions for the rates line.
        Robolectric.buildActivity(EngineListActivity.class).setup();
        bindAndShow();
        TextView msg = overlays().get(0).findViewById(R.id.msg);
        // Each rate is shown with two decimals: 1.5 becomes 1.50 and 3.25 stays 3.25.
        String rates = "Order:1.50次/秒, Calc:2.00次/秒, UI:3.25次/秒";
        assertEquals(rates, awaitText(msg, rates));

        RuntimeCfgManager.Companion.getInstance().setDataStreamSwitch(false);
        // Turning the data stream off is expected to empty the line.
        assertEquals("", awaitText(msg, ""));

        RuntimeCfgManager.Companion.getInstance().setDataStreamSwitch(true);
        assertEquals(rates, awaitText(msg, rates));
        // A newer activity on top is expected to empty the line even with the stream on.
        Robolectric.buildActivity(XiaoyunActivity.class).setup();
        assertEquals("", awaitText(msg, ""));
    }

    @Test
    public void unbindAndStopEndTheOverlay() {
        bindAndShow();
        helper.unBindXiaoyunDialogService(app);
        // On Android the last unbind destroys the service, whose onDestroy removes the window.
        controller.destroy();
        idle();
        assertTrue(overlays().isEmpty());
        // The helper must no longer use the destroyed service.
        helper.showXiaoYunDialog();
        assertTrue(overlays().isEmpty());

        // Expected to issue stopService for the service's component.
        helper.stopXiaoyunDialogService(app);
        assertEquals(XiaoyunDialogService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceDisconnectedRemovesTheWindowAndEndsShow() {
        bindAndShow();
        // Called by hand, as the system would call it when the service's process dies.
        shadowOf(app).getBoundServiceConnections().get(0)
                .onServiceDisconnected(new ComponentName(app, XiaoyunDialogService.class));
        idle();
        assertTrue(overlays().isEmpty());
        helper.showXiaoYunDialog();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void unbindWithoutBindIsOnlyLogged() {
        // Makes unbindService throw, as Android does for a connection it does not know.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        helper.unBindXiaoyunDialogService(app);
        // get(0) fails if nothing was logged under that tag, so this checks that the exception was
        // caught and logged instead of escaping.
        assertEquals("XiaoyunHelper", ShadowLog.getLogsForTag("XiaoyunHelper").get(0).tag);
    }
}

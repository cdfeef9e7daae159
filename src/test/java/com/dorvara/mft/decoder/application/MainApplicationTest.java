/*
 * Checks that the manifest's Application wires ActivityController in: each activity built here
 * becomes top(), and destroying the newer one makes top() fall back to the older one.
 */
package com.dorvara.mft.decoder.application;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvara.mft.decoder.ui.enginelist.EngineListActivity;
import com.dorvara.mft.decoder.ui.xiaoyun.XiaoyunActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startRegistersActivityControllerSoTopIsTheActivityInFront() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // setup() drives the activity through create to resume, so onActivityCreated has already
        // run.
        Activity engineList = Robolectric.buildActivity(EngineListActivity.class).setup().get();
        assertSame(engineList, ActivityController.INSTANCE.top());

        var xiaoyun = Robolectric.buildActivity(XiaoyunActivity.class).setup();
        assertSame(xiaoyun.get(), ActivityController.INSTANCE.top());
        // destroy() fires onActivityDestroyed, which takes this activity out of the list.
        xiaoyun.destroy();
        assertSame(engineList, ActivityController.INSTANCE.top());
    }
}

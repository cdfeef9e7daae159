/*
 * Tracks which activities are alive by hooking the application's lifecycle callbacks: creation
 * appends to a list, destruction removes, and top() reads its tail.
 */
package com.dorvara.mft.decoder.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the live activities in creation order, so top() is the newest one.
 */
object ActivityController : Application.ActivityLifecycleCallbacks {

    private val activities = mutableListOf<Activity>()

    /**
     * Returns null when no activity has been created yet or all of them have been destroyed.
     */
    fun top(): Activity? = activities.lastOrNull()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // A destroyed activity leaves the list, so top() falls back to the one created before it.
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}

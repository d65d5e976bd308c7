/*
 * Tracks every activity from creation to destruction through the lifecycle callbacks, so exit can
 * finish all the ones still open.
 */
package com.talnevel.dzgplus.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the open activities (DzgPlusApplication registers it) and closes them all when the app exits.
 */
object AppExitHandler : Application.ActivityLifecycleCallbacks {

    private val activities = ArrayList<Activity>()

    fun exit() {
        // Loops over a copy so removals by the lifecycle callbacks cannot change the list being
        // walked.
        for (activity in ArrayList(activities)) {
            if (!activity.isFinishing) activity.finish()
        }
        // Emptied at once instead of waiting for each destroy; later destroy callbacks then find
        // nothing to remove.
        activities.clear()
    }

    fun exitApp() {
        exit()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}

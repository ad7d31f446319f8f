// Replacement for the EasyFloat library (not served here), written from this app's calls: the
// overlay permission, read from and asked for in the system's settings.
package com.lzf.easyfloat.permission

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.lzf.easyfloat.interfaces.OnPermissionResult

object PermissionUtils {

    /** Whether the app may draw over other apps. */
    fun checkPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    /**
     * Opens the system's overlay-permission screen for this app; when the user comes back to
     * [activity], [onPermissionResult] gets whether the permission is now granted, once.
     */
    fun requestPermission(activity: Activity, onPermissionResult: OnPermissionResult) {
        val application = activity.application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(resumed: Activity) {
                if (resumed !== activity) return
                application.unregisterActivityLifecycleCallbacks(this)
                onPermissionResult.permissionResult(checkPermission(activity))
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        activity.startActivity(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        )
    }
}

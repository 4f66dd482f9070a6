/*
 * Declares the lifecycle callbacks an observer must take from an activity; onBackPressed returns
 * whether the press was consumed, as GameActivity reads it.
 */
package com.quanevo.bfg.placeholder.billing

import android.content.Intent

abstract class ActivityObserver {
    abstract fun onCreate()
    abstract fun onNewIntent(intent: Intent?)
    abstract fun onStart()
    abstract fun onResume()
    abstract fun onPause()
    abstract fun onStop()
    abstract fun onDestroy()
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    abstract fun onBackPressed(): Boolean
}

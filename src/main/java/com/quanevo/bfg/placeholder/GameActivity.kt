/*
 * Hosts the game and drives a GameAssetsManager through the activity lifecycle. onCreate builds
 * the manager with listeners that only log each download event, then calls its onCreate,
 * onUIEnable and startProcess in that order. Every later callback is forwarded to the manager:
 * after super on the way up, before super on the way down. A back press reaches the default
 * handling only when the manager returns false.
 */
package com.quanevo.bfg.placeholder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.quanevo.bfg.placeholder.resources.GameAssetsManager

class GameActivity : Activity() {
    /**
     * Resolves to GameActivity; the tests read the download events back from the log under that
     * tag.
     */
    private val LOG_TAG = this.javaClass.simpleName

    lateinit var gameAssetsManager: GameAssetsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The game engine that takes these events is not here: they are logged.
        gameAssetsManager = GameAssetsManager(this).apply {
            onDownloadStartListener = { Log.v(LOG_TAG, "onDownloadStart") }
            // $it is the progress Float, so half a download logs as onDownloadStateUpdate: 50.0.
            onDownloadStateUpdateListener = { Log.v(LOG_TAG, "onDownloadStateUpdate: $it") }
            onAllAssetsDownloadCompleteListener = { Log.v(LOG_TAG, "onAllAssetsDownloadComplete") }
            onOneAssetDownloadCompleteListener = { Log.v(LOG_TAG, "onOneAssetDownloadComplete") }
            onDownloadFailedListener = { Log.v(LOG_TAG, "onDownloadFailed") }
            onDownloadCanceledListener = { Log.v(LOG_TAG, "onDownloadCanceled") }
            onDownloadSkippedListener = { Log.v(LOG_TAG, "onDownloadSkipped") }
        }
        gameAssetsManager.onCreate()
        gameAssetsManager.onUIEnable()
        gameAssetsManager.startProcess()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        gameAssetsManager.onNewIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        gameAssetsManager.onStart()
    }

    override fun onResume() {
        super.onResume()
        gameAssetsManager.onResume()
    }

    override fun onPause() {
        gameAssetsManager.onPause()
        super.onPause()
    }

    override fun onStop() {
        gameAssetsManager.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        gameAssetsManager.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        gameAssetsManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (!gameAssetsManager.onBackPressed()) super.onBackPressed()
    }
}

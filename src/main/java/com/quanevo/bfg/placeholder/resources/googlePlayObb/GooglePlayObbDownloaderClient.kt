/*
 * Starts the APK expansion download when the main OBB is missing and ties the downloader's client
 * stub to lifecycle calls. onCreate looks for main.10.<package>.obb in obbDir. If it is absent,
 * onCreate asks the marshaller to start GooglePlayObbDownloaderService, passing a PendingIntent
 * that reopens GameActivity, and keeps a stub unless the answer is NO_DOWNLOAD_REQUIRED. onStart
 * and onResume connect that stub and onStop disconnects it; without a stub they do nothing. State
 * changes are only logged.
 */
package com.quanevo.bfg.placeholder.resources.googlePlayObb

import android.app.PendingIntent
import android.content.Intent
import android.util.Log

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller
import com.google.android.vending.expansion.downloader.IDownloaderClient
import com.google.android.vending.expansion.downloader.IStub
import com.google.android.vending.expansion.downloader.impl.DownloaderService
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.GameActivity

import java.io.File

class GooglePlayObbDownloaderClient : IDownloaderClient {
    private val LOG_TAG = this.javaClass.simpleName

    /**
     * Read when the client is constructed, so App.onCreate must already have run.
     */
    private val app = App.getApp()

    private var downloaderClientStub: IStub? = null

    fun onCreate() {
        if (File(app.obbDir, "main.10.${app.packageName}.obb").exists()) return
        val service = GooglePlayObbDownloaderService::class.java
        val reopenGame = PendingIntent.getActivity(app, 0, Intent(app, GameActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        if (DownloaderClientMarshaller.startDownloadServiceIfRequired(app, reopenGame, service) != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
            downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, service)
        }
    }

    fun onStart() {
        downloaderClientStub?.connect(app)
    }

    fun onResume() {
        downloaderClientStub?.connect(app)
    }

    fun onStop() {
        downloaderClientStub?.disconnect(app)
    }

    override fun onDownloadStateChanged(newState: Int) {
        Log.v(LOG_TAG, "Download state: $newState")
    }
}

class GooglePlayObbDownloaderService : DownloaderService()

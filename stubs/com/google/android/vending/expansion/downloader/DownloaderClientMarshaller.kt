// Stand-in for Google's APK expansion downloader. Its download needs Google Play's licence server,
// which is not here: this licence check always refuses.
package com.google.android.vending.expansion.downloader

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

interface IDownloaderClient {
    fun onDownloadStateChanged(newState: Int)
    companion object {
        const val STATE_FAILED_UNLICENSED = 15
    }
}

interface IStub {
    fun connect(context: Context)
    fun disconnect(context: Context)
}

object DownloaderClientMarshaller {
    const val NO_DOWNLOAD_REQUIRED = 0
    const val LVL_CHECK_REQUIRED = 1

    /**
     * Always starts the service and returns LVL_CHECK_REQUIRED, whereas the real marshaller
     * returns NO_DOWNLOAD_REQUIRED without starting anything when no download is needed.
     */
    fun startDownloadServiceIfRequired(context: Context, notificationClient: PendingIntent, serviceClass: Class<*>): Int {
        context.startService(Intent(context, serviceClass))
        return LVL_CHECK_REQUIRED
    }

    fun CreateStub(client: IDownloaderClient, serviceClass: Class<*>): IStub = object : IStub {
        private var connected = false
        override fun connect(context: Context) {
            if (!connected) client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED)
            connected = true
        }

        override fun disconnect(context: Context) {
            connected = false
        }
    }
}

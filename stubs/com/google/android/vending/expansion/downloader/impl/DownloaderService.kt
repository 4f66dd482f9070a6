// Stand-in for the APK expansion downloader's service.
package com.google.android.vending.expansion.downloader.impl

import android.app.Service
import android.content.Intent

abstract class DownloaderService : Service() {
    override fun onBind(intent: Intent?) = null
}

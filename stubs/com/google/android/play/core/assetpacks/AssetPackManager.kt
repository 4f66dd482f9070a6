// Stand-in for Google Play's asset delivery, which is not here: a pack is delivered by copying
// play-store/<pack> in the app's files dir to assetpacks/<pack>/assets.
package com.google.android.play.core.assetpacks

import android.content.Context

import java.io.File

object AssetPackStatus {
    const val DOWNLOADING = 2
    const val COMPLETED = 4
    const val FAILED = 5
    const val CANCELED = 6
}

class AssetPackState(private val status: Int, private val bytesDownloaded: Long, private val totalBytesToDownload: Long) {
    fun status() = status
    fun bytesDownloaded() = bytesDownloaded
    fun totalBytesToDownload() = totalBytesToDownload
}

class AssetPackLocation(private val assetsPath: String) {
    fun assetsPath() = assetsPath
}

fun interface AssetPackStateUpdateListener {
    fun onStateUpdate(state: AssetPackState)
}

object AssetPackManagerFactory {
    fun getInstance(context: Context) = AssetPackManager(context.filesDir)
}

class AssetPackManager(private val filesDir: File) {
    private val listeners = mutableListOf<AssetPackStateUpdateListener>()

    fun registerListener(listener: AssetPackStateUpdateListener) {
        listeners += listener
    }

    fun getPackLocation(pack: String) =
            File(filesDir, "assetpacks/$pack/assets").takeIf { it.isDirectory }?.let { AssetPackLocation(it.path) }

    /**
     * Copies the packs synchronously and calls the listeners before it returns, while Play Core's
     * fetch is asynchronous and returns a Task, with state updates arriving later.
     */
    fun fetch(packs: List<String>) {
        for (pack in packs) {
            val source = File(filesDir, "play-store/$pack")
            if (!source.isDirectory) {
                tell(AssetPackState(AssetPackStatus.FAILED, 0, 0))
                continue
            }
            val files = source.walk().filter { it.isFile }.toList()
            val total = files.sumOf { it.length() }
            // Located only once whole.
            val download = File(filesDir, "assetpacks/$pack/download")
            var bytesDownloaded = 0L
            for (file in files) {
                file.copyTo(File(download, file.relativeTo(source).path), true)
                bytesDownloaded += file.length()
                tell(AssetPackState(AssetPackStatus.DOWNLOADING, bytesDownloaded, total))
            }
            download.mkdirs()
            download.renameTo(File(download.parent, "assets"))
            tell(AssetPackState(AssetPackStatus.COMPLETED, total, total))
        }
    }

    private fun tell(state: AssetPackState) = listeners.forEach { it.onStateUpdate(state) }
}

/*
 * Fetches two asset packs through the Play asset pack manager and turns its state updates into the
 * callbacks passed in. checkAssets reports completion at once when both packs have a location,
 * fetches only after onUIEnable, and otherwise reports a skip. The listener maps DOWNLOADING to a
 * percentage and COMPLETED to the per-pack callback, plus the all-done callback once both packs
 * are located.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.app.Activity

import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import com.google.android.play.core.assetpacks.AssetPackStatus

class PlayAssetDeliveryService(
        activity: Activity,
        private val onDownloadStart: () -> Unit,
        private val onDownloadStateUpdate: (progress: Float) -> Unit,
        private val onAllAssetsDownloadComplete: () -> Unit,
        private val onOneAssetDownloadComplete: () -> Unit,
        private val onDownloadFailed: () -> Unit,
        private val onDownloadCanceled: () -> Unit,
        private val onDownloadSkipped: () -> Unit
) {
    private val ASSET_PACKS = listOf("main_assets", "extra_assets")

    private val assetPackManager = AssetPackManagerFactory.getInstance(activity)

    private var uiEnabled = false

    init {
        assetPackManager.registerListener { state ->
            when (state.status()) {
                // Percent of bytes so far, e.g. 4 of 8 bytes gives 50.0.
                AssetPackStatus.DOWNLOADING -> onDownloadStateUpdate(100f * state.bytesDownloaded() / state.totalBytesToDownload())
                AssetPackStatus.COMPLETED -> {
                    onOneAssetDownloadComplete()
                    if (isCompleted()) onAllAssetsDownloadComplete()
                }
                AssetPackStatus.FAILED -> onDownloadFailed()
                AssetPackStatus.CANCELED -> onDownloadCanceled()
            }
        }
    }

    fun isCompleted() = ASSET_PACKS.all { assetPackManager.getPackLocation(it) != null }

    /**
     * Joined with ';' in ASSET_PACKS order; packs without a location are dropped, and the result
     * is empty when neither has one.
     */
    fun getAssetsPathList() = ASSET_PACKS.mapNotNull { assetPackManager.getPackLocation(it)?.assetsPath() }.joinToString(";")

    fun onUIEnable() {
        uiEnabled = true
    }

    fun checkAssets() {
        when {
            isCompleted() -> onAllAssetsDownloadComplete()
            uiEnabled -> {
                onDownloadStart()
                assetPackManager.fetch(ASSET_PACKS)
            }
            else -> onDownloadSkipped()
        }
    }
}

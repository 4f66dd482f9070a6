/*
 * Chooses one way of obtaining game assets and forwards activity lifecycle events and progress
 * callbacks for it. The provider type is read once when the object is built. The init block then
 * creates either the OBB downloader client or the Play Asset Delivery service; other types create
 * neither. Callers set the listener fields and then call startProcess. After that, checkAssets
 * reports completion and getExternalResourcesPathMainObb gives the path where the assets are read
 * from.
 */
package com.quanevo.bfg.placeholder.resources

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log

import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.billing.ActivityObserver
import com.quanevo.bfg.placeholder.resources.googlePlayObb.GooglePlayObbDownloaderClient
import com.quanevo.bfg.placeholder.resources.playAssetDelivery.PlayAssetDeliveryService

class GameAssetsManager(activity: Activity) : ActivityObserver() {
    private val LOG_TAG = this.javaClass.simpleName

    /**
     * The type is captured at construction, so later changes to GameAssetsProvider.type do not
     * affect this instance.
     */
    private var providerType = GameAssetsProvider.type

    // Google Play Asset Delivery
    private var mPlayAssetDeliveryService: PlayAssetDeliveryService? = null

    // Google Play Obb
    private var mObbDownloader: GooglePlayObbDownloaderClient? = null

    /**
     * These listeners are only called from the Play Asset Delivery callbacks wired up in init.
     * With any other provider type, none of them ever fires.
     */
    var onDownloadStartListener: (() -> Unit)? = null

    var onDownloadStateUpdateListener: ((progress: Double) -> Unit)? = null

    var onAllAssetsDownloadCompleteListener: (() -> Unit)? = null

    var onOneAssetDownloadCompleteListener: (() -> Unit)? = null

    var onDownloadFailedListener: (() -> Unit)? = null

    var onDownloadCanceledListener: (() -> Unit)? = null

    var onDownloadSkippedListener: (() -> Unit)? = null

 //-----------------------------------------------------------------
    private var assetsObtained: Boolean = false

    /**
     * This holds the most recent progress value from the delivery service; it is written after the
     * progress listener has been called.
     */
    private var assetDownloadProgress: Double = 0.0

    //---------------ActivityObserver------------------------------------------------------------
    override fun onCreate() {

    }

    override fun onNewIntent(intent: Intent?) {

    }

    /**
     * This, onResume and onStop do nothing unless the provider type is GOOGLE, because the
     * downloader field is null otherwise.
     */
    override fun onStart() {
        mObbDownloader?.onStart()
    }

    override fun onResume() {
        mObbDownloader?.onResume()
    }

    override fun onPause() {

    }

    override fun onStop() {
        mObbDownloader?.onStop()
    }

    override fun onDestroy() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (GameAssetsProvider.isGoogle()) {

        }
    }

    /**
     * Always returns true, whatever the provider type.
     */
    override fun onBackPressed(): Boolean {

        return true
    }
//---------------------------------------------------------------------------------------------

    init {
        // The when has no else branch, so for INTERNAL_APK, EXTERNAL or any other type both
        // service fields stay null.
        when (providerType) {
            GameAssetsProvider.Types.GOOGLE -> {
                mObbDownloader = GooglePlayObbDownloaderClient()
            }
            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                mPlayAssetDeliveryService = PlayAssetDeliveryService(
                        activity,
                        onDownloadStart = { onDownloadStartListener?.let { it() } },
                        onDownloadStateUpdate = { progress ->
                            onDownloadStateUpdateListener?.let { it(progress.toDouble()) }
                            assetDownloadProgress = progress.toDouble()
                        },
                        onAllAssetsDownloadComplete = {
                            assetsObtained = true
                            onAllAssetsDownloadCompleteListener?.let { it() }
                        },
                        onOneAssetDownloadComplete = {
                            onOneAssetDownloadCompleteListener?.let { it() }
                        },
                        onDownloadFailed = {
                            onDownloadFailedListener?.let { it() }
                        },
                        onDownloadCanceled = {
                            onDownloadCanceledListener?.let { it() }
                        },
                        onDownloadSkipped = {
                            onDownloadSkippedListener?.let { it() }
                        }
                )
            }
        }
    }

    /**
     * Only Play Asset Delivery can report completion. If showUI is set, the service's UI is
     * enabled before its completion is queried. Every other type, and a missing service, gives
     * false.
     */
    fun checkAssets(showUI: Boolean): Boolean {
        return when (providerType) {
            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                if (showUI) mPlayAssetDeliveryService?.onUIEnable()
                mPlayAssetDeliveryService?.isCompleted() ?: false
            }
            else -> {
                false
            }
        }
    }

    fun onUIEnable() {
        when (providerType) {
            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                mPlayAssetDeliveryService?.onUIEnable()
            }
        }
    }

    /**
     * This must be called after the init block has created the service, and the listeners should
     * be set before this call so they see the first events.
     */
    fun startProcess() {
        Log.v(LOG_TAG, "GameAssetsProvider type: ${GameAssetsProvider.typeString}")
        when (providerType) {
            GameAssetsProvider.Types.GOOGLE -> {
                mObbDownloader?.onCreate()
            }
            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                mPlayAssetDeliveryService?.checkAssets()
            }
        }
    }

    fun getMainObbFileName(): String {
        var mainObbFileName = ""
        try {
            val applicationPackage = App.getApp().packageName
            val obbExtension: String = if (GameAssetsProvider.isInternalApk()) {
                ".jet"
            } else {
                ".obb"
            }
            // For example, with package com.example.game this gives main.10.com.example.game.obb,
            // or main_10_com_example_game.jet for the internal APK type.
            mainObbFileName = "main.10.$applicationPackage"
            if (GameAssetsProvider.isInternalApk()) {
                // The dots are replaced before the extension is added, so the dot in ".jet" is
                // kept.
                mainObbFileName = mainObbFileName.replace('.', '_')
            }
            mainObbFileName += obbExtension

        } catch (e: PackageManager.NameNotFoundException) {
            // If this exception is caught, the method returns the empty name it started with.
            e.printStackTrace()
        }
        return mainObbFileName
    }

    fun getExternalResourcesPathMainObb(): String { // file path on sdCard
        return when (providerType) {
            GameAssetsProvider.Types.GOOGLE -> {
                "${Environment.getExternalStorageDirectory()}/android/obb/${App.getApp().packageName}/${getMainObbFileName()}"
            }
            GameAssetsProvider.Types.INTERNAL_APK -> {
                // For the internal APK type only the bare file name is returned, with no
                // directory.
                getMainObbFileName()
            }
            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                // Returns whatever the delivery service reports as its asset path list, or an
                // empty string if no service was created.
                mPlayAssetDeliveryService?.getAssetsPathList() ?: ""
            }
            GameAssetsProvider.Types.EXTERNAL -> {
                "${Environment.getExternalStorageDirectory()}/android/obb/${App.getApp().packageName}/${getMainObbFileName()}"
            }
            else -> {
                ""
            }
        }
    }
}

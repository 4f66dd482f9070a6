/*
 * Runs the app under Robolectric and checks notifications and both asset sources through
 * GameActivity. The asset-pack tests place fake store content under filesDir/play-store, which the
 * stub copies into filesDir/assetpacks, and then compare the exact download events that
 * GameActivity logged. The OBB tests switch the shared GameAssetsProvider.type and rely on the
 * downloader stub, whose licence check refuses.
 */
package com.quanevo.bfg.placeholder

import android.app.Notification.EXTRA_TEXT
import android.app.Notification.EXTRA_TITLE
import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.os.Looper

import com.quanevo.bfg.placeholder.notifications.NotificationPublisher
import com.quanevo.bfg.placeholder.resources.GameAssetsManager
import com.quanevo.bfg.placeholder.resources.GameAssetsProvider
import com.quanevo.bfg.placeholder.resources.GameAssetsProvider.Types

import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog

import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = App.getApp()

    private fun activity() = Robolectric.buildActivity(GameActivity::class.java)

    /**
     * setup() takes the activity through create, start and resume, so the returned manager has
     * already run startProcess.
     */
    private fun launch() = activity().setup().get().gameAssetsManager

    private fun log(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Each pack holds two 4-byte files, so a fetch reports 4 of 8 bytes (50.0), then 8 of 8
     * (100.0).
     */
    private fun putPack(pack: String) = listOf("a", "b").forEach {
        File(app.filesDir, "play-store/$pack/$it").apply { parentFile!!.mkdirs() }.writeText("data")
    }

    /**
     * GameAssetsProvider is a process-wide object, so a type set by one test would otherwise carry
     * into the next.
     */
    @After
    fun resetType() {
        GameAssetsProvider.type = Types.GOOGLE_PLAY_ASSET_DELIVERY
    }

    @Test
    fun notificationOpensTheGame() {
        // A null context or a null intent must be ignored without throwing.
        NotificationPublisher().onReceive(null, Intent())
        NotificationPublisher().onReceive(app, null)
        // Both broadcasts use id 7, and only one notification with the new title is expected, so
        // the second replaces the first.
        for (title in listOf("old", "new")) {
            app.sendBroadcast(Intent(app, NotificationPublisher::class.java).putExtra("NOTIFICATION_TITLE", title)
                    .putExtra("NOTIFICATION_TEXT", "text").putExtra("NOTIFICATION_ID", "7"))
        }
        shadowOf(Looper.getMainLooper()).idle()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("main_channel new text", notification.run { "$channelId ${extras[EXTRA_TITLE]} ${extras[EXTRA_TEXT]}" })
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals("${GameActivity::class.java.name} 7", "${opened.component!!.className} ${opened.getStringExtra("NOTIFICATION_ID")}")
    }

    @Test
    fun launchDeliversTheAssetPacks() {
        putPack("main_assets")
        putPack("extra_assets")
        val manager = launch()
        assertEquals(listOf("GameAssetsProvider type: GOOGLE_PLAY_ASSET_DELIVERY"), log("GameAssetsManager"))
        val pack = listOf("onDownloadStateUpdate: 50.0", "onDownloadStateUpdate: 100.0", "onOneAssetDownloadComplete")
        // A pack is located only after both its files are copied, so the all-complete event
        // follows the second pack's events.
        assertEquals(listOf("onDownloadStart") + pack + pack + "onAllAssetsDownloadComplete", log("GameActivity"))
        assertTrue(manager.checkAssets(false))
        val packs = File(app.filesDir, "assetpacks")
        assertEquals("$packs/main_assets/assets;$packs/extra_assets/assets", manager.getExternalResourcesPathMainObb())
    }

    @Test
    fun assetPacksFailOrWaitForTheUi() {
        // Only main_assets has a source, so fetch delivers it and then reports FAILED for
        // extra_assets, making onDownloadFailed the last event.
        putPack("main_assets")
        assertFalse(launch().checkAssets(false))
        assertEquals("onDownloadFailed", log("GameActivity").last())

        putPack("extra_assets")
        var skipped = false
        // This activity is built without setup and its manager never gets onUIEnable. Since
        // extra_assets is still undelivered, startProcess is expected to skip rather than fetch.
        val withoutUi = GameAssetsManager(activity().get())
        withoutUi.onDownloadSkippedListener = { skipped = true }
        withoutUi.startProcess()
        assertTrue(skipped && !withoutUi.checkAssets(false))
    }

    @Test
    fun obbDownloadIsRefusedUnlessTheObbIsThere() {
        GameAssetsProvider.type = Types.GOOGLE
        ShadowEnvironment.addExternalDir("sdcard")
        launch()
        assertTrue(shadowOf(app).nextStartedService.component!!.className.endsWith(".GooglePlayObbDownloaderService"))
        // 15 is the stub's STATE_FAILED_UNLICENSED, logged once because the stub reports only on
        // the first connect until a disconnect.
        assertEquals(listOf("Download state: 15"), log("GooglePlayObbDownloaderClient"))

        // This matches the name the client looks for, so its onCreate returns early and no service
        // is started.
        File(app.obbDir, "main.10.com.quanevo.cc5.obb").createNewFile()
        launch()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun obbNamesAndPaths() {
        val activity = activity().get()
        for (type in listOf(Types.GOOGLE, Types.EXTERNAL)) {
            GameAssetsProvider.type = type
            assertEquals("${Environment.getExternalStorageDirectory()}/android/obb/com.quanevo.cc5/main.10.com.quanevo.cc5.obb",
                    GameAssetsManager(activity).getExternalResourcesPathMainObb())
        }
        GameAssetsProvider.type = Types.INTERNAL_APK
        assertEquals("main_10_com_quanevo_cc5.jet", GameAssetsManager(activity).getExternalResourcesPathMainObb())
    }
}

/*
 * Holds one process-wide asset source, a Types string defaulting to Play Asset Delivery; since
 * type is a var, any caller can switch it.
 */
package com.quanevo.bfg.placeholder.resources

object GameAssetsProvider {
    object Types {
        const val GOOGLE = "GOOGLE"
        const val GOOGLE_PLAY_ASSET_DELIVERY = "GOOGLE_PLAY_ASSET_DELIVERY"
        const val INTERNAL_APK = "INTERNAL_APK"
        const val EXTERNAL = "EXTERNAL"
    }

    var type = Types.GOOGLE_PLAY_ASSET_DELIVERY

    val typeString get() = type

    fun isGoogle() = type == Types.GOOGLE

    fun isInternalApk() = type == Types.INTERNAL_APK
}

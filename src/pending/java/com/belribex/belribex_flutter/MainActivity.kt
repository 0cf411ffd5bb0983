/*
 * Registers Flutter's generated plugins when the engine is configured, then passes a dev flag and
 * an app id to SdkSettings.
 */
package com.belribex.belribex_flutter

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import sdk.SdkSettings

class MainActivity : FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // Runs after plugin registration, each time the engine is configured.
        configureSdk()
    }

    fun configureSdk() {
        // BuildConfig.DEV flag
        SdkSettings.setDev(  "0".toInt())

        val appId = "YOUR_APP_ID"
        SdkSettings.setAppId(appId)
    }
}

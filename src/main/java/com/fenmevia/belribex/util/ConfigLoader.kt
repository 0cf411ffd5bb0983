/*
 * Reads the bundled config.txt asset as one JSON document and maps it onto a GlobalConfig with
 * Gson, rereading the asset on every call with no caching.
 */
package com.fenmevia.belribex.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenmevia.belribex.entity.GlobalConfig
import java.io.IOException

/**
 * Loads global config from assets/config.txt.
 */
class ConfigLoader {

    companion object {
        fun loadConfig(context: Context): GlobalConfig {
            try {
                val open = context.assets.open("config.txt")
                val buffer = ByteArray(open.available())
                open.read(buffer)
                open.close()
                // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                val json = String(buffer)
                val type = object : TypeToken<GlobalConfig>() {}.type
                return Gson().fromJson<GlobalConfig>(json, type)
            } catch (e: IOException) {
                // Any I/O failure is rethrown as an unchecked RuntimeException, so callers have no
                // checked exception to handle.
                throw RuntimeException(e)
            }
        }
    }
}

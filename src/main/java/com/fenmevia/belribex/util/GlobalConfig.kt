/*
 * Persists one GlobalConfigBean as JSON in a single file and reads it back. Saving replaces the
 * file's whole content. Loading returns null when the file is missing or empty, so callers must
 * handle a config that has never been saved. AdPosition reads it again on every report.
 */
package com.fenmevia.belribex.util

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.fenmevia.belribex.entity.GlobalConfigBean
import com.belribex.commons.util.AppStorage
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

/**
 * 主要用于统计App行为配置信息 等
 */
class GlobalConfig {

    companion object GlobalConfigStorage {

        val fileName: String
            get() {
                return FILE_NAME
            }
        private val FILE_NAME = "GlobalConfig"

        fun saveGlobalConfig(context: Context, globalConfig: GlobalConfigBean) {
            val Gson = com.google.gson.Gson()
            val json = Gson.toJson(globalConfig)

            // No path separator is added. The name is joined directly to the base dir's absolute
            // path, and loadGlobalConfig builds the identical string, so the two paths must change
            // together.
            val file = File(AppStorage.getBaseDir(context).absolutePath + fileName)
            try {
                // createNewFile only creates the file if it is missing; FileWriter then truncates
                // it, so old content is replaced. IOExceptions are printed, and the caller is not
                // told.
                file.createNewFile()
                BufferedWriter(FileWriter(file)).use { bw ->
                    bw.write(json)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        fun loadGlobalConfig(context: Context): GlobalConfigBean? {
            val file = File(AppStorage.getBaseDir(context).absolutePath + GlobalConfig.fileName)
            var reader: BufferedReader? = null
            var json: String? = null
            try {
                reader = BufferedReader(FileReader(file))
                // Only the first line is read. Gson writes compact JSON without newlines by
                // default, so one line holds the whole document.
                json = reader!!.readLine()
                reader.close()
            } catch (e: IOException) {

                e.printStackTrace()
            } finally {
                try {
                    reader?.close()
                } catch (e: IOException) {

                }

            }
            // A missing file raises FileNotFoundException, which is caught. An empty file makes
            // readLine return null. Both cases end here with null.
            if (null == json) {
                return null
            }

            val gson= com.google.gson.Gson()
            // Malformed JSON makes Gson throw JsonSyntaxException, which this method does not
            // catch.
            val globalConfig = gson.fromJson<GlobalConfigBean>(json, object : TypeToken<GlobalConfigBean>() {

            }.type)

            return globalConfig
        }
    }
}

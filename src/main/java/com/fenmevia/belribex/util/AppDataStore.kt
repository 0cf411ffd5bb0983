/*
 * Persists and reads app-local state through the greenDAO session held by the application object:
 * the signed-in account, per-account polling counters, recently used colors, and which tips the
 * user has already seen. VIP status and expiry are stored AES-encrypted, using a key and IV
 * derived from the account uid, and are decrypted on read. An unreadable VIP row is wiped and the
 * read is retried once. Polling results depend on getLoginInfo for the owner uid, and every
 * red-dot helper depends on isNewRedDot. Two of the red-dot helpers do their database checks on
 * worker threads and post results back to the UI thread.
 */
package com.fenmevia.belribex.util

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.text.TextUtils
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.edit.adapter.FilterAdapter
import com.fenmevia.belribex.entity.ColorItem2
import com.fenmevia.belribex.entity.ColorRecordDao
import com.fenmevia.belribex.entity.LoginInfo
import com.fenmevia.belribex.entity.MaterialTabs
import com.fenmevia.belribex.entity.PollingResult
import com.fenmevia.belribex.entity.PollingResultDao
import com.fenmevia.belribex.entity.RedDotRecord
import com.fenmevia.belribex.entity.RedDotRecordDao
import com.fenmevia.belribex.entity.StickerZip
import com.fenmevia.belribex.entity.VipPayInfo
import com.belribex.commons.util.CryptoUtils
import org.greenrobot.greendao.database.Database

/**
 * Holds no instance state; every member lives in the companion object and is called through the
 * class.
 */
internal class AppDataStore {
    companion object {
        private val TAG = AppDataStore::class.java.simpleName

        /**
         * Replaces the stored account with a copy of loginInfo. The copy's id is cleared so
         * insertion assigns a fresh key, and its VIP verification field is blanked. Any VIP info
         * is encrypted and stored first, so its generated id can be linked from the login row. The
         * login table is emptied before insert, so one login row remains; the VIP table is
         * replaced only when VIP info is present.
         */
        fun saveLoginInfo(context: Context, loginInfo: LoginInfo) {
            var newLoginInfo = loginInfo.deepCopy()
            newLoginInfo.id = null

            val session = (context.applicationContext as BelribexApplication).daoSession
            val loginInfoResultDao = session.loginInfoResultDao

            newLoginInfo.filterVipPayVerification = ""

            val payInfo = newLoginInfo.vipPayInfo

            if (payInfo != null) {
                val encryptedVipPayInfo = encryptVipPayInfo(payInfo, newLoginInfo)
                val vipPayInfoDao = session.vipPayInfoDao
                vipPayInfoDao.deleteAll()
                vipPayInfoDao.insertOrReplace(encryptedVipPayInfo)
                // Read after insertOrReplace, this id is the key the VIP row received, which ties
                // the login row to it.
                newLoginInfo.vipPayInfoId = encryptedVipPayInfo.id
            }

            loginInfoResultDao.deleteAll()
            loginInfoResultDao.insertOrReplace(newLoginInfo)
        }

        /**
         * Returns the decrypted stored account, or null. Any exception from the first read, such
         * as a VIP field failing to decode or decrypt, triggers the cleanup below and one retry. A
         * second failure is reported and yields null. Errors thrown by the cleanup statements
         * themselves are not caught here and leave this method.
         */
        fun getLoginInfo(context: Context): LoginInfo? {
            return try {
                queryLastLoginInfo(context)
            } catch (e: Exception) {
                // Stored VIP data could not be read: drop it and try again
                val session = (context.applicationContext as BelribexApplication).daoSession
                val db = session.database

                // The delete and the update run in one transaction. If either statement throws,
                // endTransaction runs without setTransactionSuccessful, so neither change is kept.
                db.beginTransaction()
                try {
                    db.execSQL("DELETE FROM VIP_PAY_INFO")
                    // Clears the VIP link and the verification on every login row, so the retried
                    // read works on rows without VIP data.
                    db.execSQL("UPDATE LOGIN_INFO_RESULT SET FILTER_VIP_PAY_VERIFICATION = \"\" ,VIP_PAY_INFO_ID = \"\"")

                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }

                try {
                    queryLastLoginInfo(context)
                } catch (e2: Exception) {
                    CrashReporter.reportException(e2)

                    null
                }

            }

        }

        /**
         * Loads all login rows and decrypts the last one in the returned list. saveLoginInfo keeps
         * a single row, so normally that row is the only one. An empty table gives null.
         */
        private fun queryLastLoginInfo(context: Context): LoginInfo? {
            val session = (context.applicationContext as BelribexApplication).daoSession
            val list = session.loginInfoResultDao.queryBuilder().list()
            return if (list != null && !list.isEmpty()) {
                decryptLoginInfo(list[list.size - 1])
            } else {
                null
            }
        }

        /**
         * Deletes only the login rows; the VIP_PAY_INFO table and the polling results stay as they
         * are.
         */
        fun clearLoginInfo(context: Context) {
            val session = (context.applicationContext as BelribexApplication).daoSession
            val loginInfoDao = session.loginInfoResultDao
            loginInfoDao.deleteAll()
        }

        /**
         * Keeps one polling row per account uid, and writes nothing when no uid is stored. An
         * existing row has its five counters overwritten and is updated in place. Otherwise the
         * passed object itself is tagged with the uid and inserted, so the caller's instance gains
         * the owner id.
         */
        fun savePollingResult(context: Context, pollingResult: PollingResult) {
            val session = (context.applicationContext as BelribexApplication).daoSession

            val loginInfo = getLoginInfo(context)
            val uid = loginInfo?.uid
            if (uid != null) {
                val pollingResultDao = session.pollingResultDao

                val record = pollingResultDao.queryBuilder()
                    .where(PollingResultDao.Properties.OwnerId.eq(uid)).unique()

                if (record != null) {
                    record.like = pollingResult.like
                    record.follower = pollingResult.follower
                    record.comment = pollingResult.comment
                    record.changeimg = pollingResult.changeimg
                    record.mention = pollingResult.mention
                    pollingResultDao.update(record)
                } else {
                    pollingResult.ownerId = loginInfo?.uid
                    pollingResultDao.insert(pollingResult)
                }
            }
        }

        /**
         * Returns the polling row of the current account, or null when no account is stored or
         * that account has no row.
         */
        fun getPollingResult(context: Context): PollingResult? {
            val session = (context.applicationContext as BelribexApplication).daoSession
            val loginInfo = getLoginInfo(context) ?: return null
            return session.pollingResultDao.queryBuilder()
                .where(PollingResultDao.Properties.OwnerId.eq(loginInfo.uid)).unique()
        }

        /**
         * Assigns the decrypted VIP info to the deepCopy result rather than to the entity loaded
         * from the DAO. Without VIP info, the copy is returned unchanged.
         */
        private fun decryptLoginInfo(loginInfo: LoginInfo): LoginInfo {
            val copy = loginInfo.deepCopy()

            val payInfo = copy.vipPayInfo

            if (payInfo != null) {
                copy.vipPayInfo = decryptVipPayInfo(payInfo, copy)
            }
            return copy
        }

        /**
         * Encrypts isVip and expireDate in place on the given object and returns that same object.
         * Each field is turned into UTF-8 bytes, encrypted with the uid as password, and stored as
         * hex text. decryptVipPayInfo undoes these steps in reverse order.
         */
        private fun encryptVipPayInfo(vipPayInfo: VipPayInfo, loginInfo: LoginInfo): VipPayInfo {
            val vip_bytes = vipPayInfo.isVip.toByteArray(Charsets.UTF_8)
            val vip_enc_bytes = aesCrypt(true, loginInfo.uid, vip_bytes)
            val vip_str = CryptoUtils.toHex(vip_enc_bytes)

            val exp_bytes = vipPayInfo.expireDate.toByteArray(Charsets.UTF_8)
            val exp_enc_bytes = aesCrypt(true, loginInfo.uid, exp_bytes)
            val exp_str = CryptoUtils.toHex(exp_enc_bytes)

            vipPayInfo.isVip = vip_str
            vipPayInfo.expireDate = exp_str

            return vipPayInfo
        }

        @Throws(CloneNotSupportedException::class)
        private fun decryptVipPayInfo(vipPayInfo: VipPayInfo, loginInfo: LoginInfo): VipPayInfo {
            val copy = vipPayInfo.copy()
            val vip_bytes = CryptoUtils.hexToBytes(copy.isVip)
            val vip = String(aesCrypt(false, loginInfo.uid, vip_bytes))

            val exp_bytes = CryptoUtils.hexToBytes(copy.expireDate)
            val expireDate = String(aesCrypt(false, loginInfo.uid, exp_bytes))

            copy.isVip = vip
            copy.expireDate = expireDate

            return copy
        }

        // Salt and IV are the password padded (with '1' / '0') or cut to 16 characters
        private fun aesCrypt(encrypt: Boolean, password: String, input: ByteArray): ByteArray {
            val stringBuilder: StringBuilder

            var gapLength = 16 - password.length

            stringBuilder = if (gapLength > 0) {
                val sb = StringBuilder(password)
                for (i in 0 until gapLength) {
                    sb.append(1)
                }

                sb
            } else {
                StringBuilder(password.substring(0, 16))
            }

            val stringBuilder2: StringBuilder
            gapLength = 16 - password.length
            if (gapLength > 0) {
                val sb = StringBuilder(password)
                for (i in 0 until gapLength) {
                    sb.append(0)
                }

                stringBuilder2 = sb
            } else {
                stringBuilder2 = StringBuilder(password.substring(0, 16))
            }

            val key = CryptoUtils.pbkdf2Key(
                password,
                stringBuilder.toString().toByteArray(Charsets.UTF_8), 128
            )

            val iv = stringBuilder2.toString().toByteArray(Charsets.UTF_8)

            return CryptoUtils.aesCrypt(encrypt, key, iv, input)
        }

        /**
         * Records a use of a color with the current time. If the color is already stored, the new
         * record takes that row's id, so insertOrReplace overwrites the row and only refreshes its
         * time; otherwise a row is added. Example: a seventh distinct color raises the count to 7,
         * so the oldest row is trimmed and six remain.
         */
        fun saveColorRecord(context: Context, color: Int) {
            val colorRecord = ColorItem2()
            colorRecord.color = color
            colorRecord.time = System.currentTimeMillis()

            val session = (context.applicationContext as BelribexApplication).daoSession
            val colorRecordDao = session.colorRecordDao

            val list = colorRecordDao.queryBuilder()
                .where(ColorRecordDao.Properties.Color.eq(colorRecord.color)).list()

            if (list != null && !list.isEmpty()) {
                val first = list[0]
                colorRecord.id = first.id
            }

            colorRecordDao.insertOrReplace(colorRecord)

            if (colorRecordDao.count() > 6) {
                trimColorRecords(context)
            }
        }

        /**
         * Returns records newest first. On a SQLiteException, the COLOR_RECORD table is created if
         * sqlite_master does not list it, and this call returns an empty list.
         */
        fun getColorRecords(context: Context): List<ColorItem2> {
            val session = (context.applicationContext as BelribexApplication).daoSession
            val colorRecordDao = session.colorRecordDao
            try {
                return colorRecordDao.queryBuilder().orderDesc(ColorRecordDao.Properties.Time).list()
            } catch (e1: SQLiteException) {
                e1.printStackTrace()

                if (!tableExists(session.database, "COLOR_RECORD")) {
                    ColorRecordDao.createTable(session.database, true)
                }
            }

            return emptyList()
        }

        /**
         * Counts matching table entries in sqlite_master. A null database, a null or empty name,
         * no result row, or any query error all give false, and the cursor is closed in every
         * case.
         */
        private fun tableExists(db: Database?, tableName: String?): Boolean {
            if (db == null || TextUtils.isEmpty(tableName)) {
                return false
            }
            var cursor: Cursor? = null
            try {
                cursor = db.rawQuery(
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                    arrayOf("table", tableName)
                )
                if (cursor == null || !cursor.moveToFirst()) {
                    return false
                }
                val count = cursor.getInt(0)
                return count > 0
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }

            return false
        }

        // Removes the oldest color record
        private fun trimColorRecords(context: Context) {
            val session = (context.applicationContext as BelribexApplication).daoSession
            val colorRecordDao = session.colorRecordDao
            val list = colorRecordDao.queryBuilder()
                .orderAsc(ColorRecordDao.Properties.Time).list()
            if (list != null) {
                colorRecordDao.delete(list[0])
            }
        }

        /**
         * Decides whether a tip value should show a badge. Null or empty values never do, a value
         * with no RedDotRecord row does, and a value already saved by addRedDotRecord does not. A
         * failing query counts as seen, so an error hides the badge instead of showing it.
         */
        private fun isNewRedDot(context: Context, value: String?): Boolean {
            var isNewRedDot = false
            if (!TextUtils.isEmpty(value)) {
                isNewRedDot = true

                val session = (context.applicationContext as BelribexApplication).daoSession
                val redDotRecordDao = session.redDotRecordDao

                try {
                    val list = redDotRecordDao.queryBuilder()
                        .where(RedDotRecordDao.Properties.Value.eq(value)).list()

                    if (list != null && !list.isEmpty()) {
                        isNewRedDot = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    isNewRedDot = false
                }

            }

            return isNewRedDot
        }

        /**
         * For each item whose id matches a case, sets the subtitle to the matching tip text and
         * the badge from isNewRedDot, so the subtitle is set even when the badge is false. Items
         * with other ids are left unchanged, and so is the whole list when the config or its tip
         * block is missing. An exception stops the loop, which can leave earlier items updated and
         * later ones not.
         */
        fun applyToolNewTips(context: Context, list: List<FilterAdapter.FilterItem>) {
            try {
                val globalConfig = GlobalConfig.loadGlobalConfig(context)
                val toolNewTip = globalConfig?.toolNewTip
                if (toolNewTip != null) {
                    for (item in list) {
                        when (item.id) {
                            3 -> {
                                item.showBadge = isNewRedDot(context, toolNewTip.filter)
                                item.subtitle = toolNewTip.filter
                            }

                            5 -> {
                                item.showBadge = isNewRedDot(context, toolNewTip.sticker)
                                item.subtitle = toolNewTip.sticker
                            }

                            7 -> {
                                item.showBadge = isNewRedDot(context, toolNewTip.brush)
                                item.subtitle = toolNewTip.brush
                            }

                            8 -> {
                                item.showBadge = isNewRedDot(context, toolNewTip.text)
                                item.subtitle = toolNewTip.text
                            }

                            9 -> {
                                item.showBadge = isNewRedDot(context, toolNewTip.border)
                                item.subtitle = toolNewTip.border
                            }

                            10 -> {
                                item.showBadge = isNewRedDot(context, toolNewTip.halo)
                                item.subtitle = toolNewTip.halo
                            }

                            11 -> {
                                item.showBadge = isNewRedDot(context, toolNewTip.background)
                                item.subtitle = toolNewTip.background
                            }
                            else -> {}
                        }
                    }
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }

        /**
         * Recomputes hasRedDot for every item from its newTip. A null or empty list, or a null
         * context, leaves the items untouched.
         */
        fun refreshRedDots(context: Context?, items: List<StickerZip>?) {
            if (items.isNullOrEmpty()) {
                return
            }

            if (context != null) {
                for (item in items) {
                    item.hasRedDot = isNewRedDot(context, item.newTip)
                }
            }
        }

        // Returns the positions whose red dot has just gone away
        fun collectNewTipIndexes(context: Context, items: List<StickerZip?>?): ArrayList<Int> {
            // Only items currently flagged are rechecked, and their flag is overwritten with the
            // new result. Example: flags [true, false, true], where only the third item's tip has
            // since been recorded, returns [2] and leaves the first item flagged.
            val indexes = ArrayList<Int>()

            if (items == null) {
                return indexes
            }

            var index = 0
            for (item in items) {
                if (index < 0) {
                    throw ArithmeticException("Index overflow has happened.")
                }

                if (item != null && item.hasRedDot == true) {
                    item.hasRedDot = isNewRedDot(context, item.newTip)

                    if (item.hasRedDot == false) {
                        indexes.add(index)
                    }
                }

                index++
            }

            return indexes
        }

        /**
         * Saving a value makes isNewRedDot return false for it from then on; null or empty values
         * are ignored.
         */
        fun addRedDotRecord(context: Context, value: String?) {
            if (!TextUtils.isEmpty(value)) {
                val session = (context.applicationContext as BelribexApplication).daoSession
                val redDotRecordDao = session.redDotRecordDao
                val record = RedDotRecord()
                record.value = value
                redDotRecordDao.insertOrReplace(record)
            }
        }

        // Calls updateCb on the UI thread when none of the items still has a new tip
        fun checkRedDotsAsync(
            activity: Activity?,
            list: List<MaterialTabs.StickerTab.StickerItem>?,
            updateCb: () -> Unit
        ) {
            // Items with an empty newTip are skipped, and the loop stops at the first unseen tip,
            // so with a null activity no callback is made. This try covers only creating and
            // starting the thread, not errors raised inside run.
            try {
                if (!list.isNullOrEmpty()) {
                    object : Thread() {
                        override fun run() {
                            synchronized(this) {
                                var check = true

                                for (item in list.orEmpty()) {
                                    if (activity == null || TextUtils.isEmpty(item.newTip)) {
                                        continue
                                    }

                                    if (isNewRedDot(activity, item.newTip)) {
                                        check = false
                                        break
                                    }
                                }

                                if (check && activity != null) {
                                    activity.runOnUiThread(object : Runnable {
                                        override fun run() {
                                            updateCb()
                                        }
                                    })
                                }
                            }
                        }
                    }.start()
                }
            } catch (e4: Exception) {
                e4.printStackTrace()
            }

        }

        /**
         * Runs collectNewTipIndexes on its own thread, so the items' hasRedDot flags are also
         * updated there. It posts the cleared positions to updateCb on the UI thread only when at
         * least one dot has cleared. The caller must start the thread.
         */
        class RedDotCheckThread(
            private val activity: Activity,
            private val list: MutableList<StickerZip>,
            private val updateCb: (ArrayList<Int>) -> Unit
        ) :
            Thread() {

            override fun run() {
                val indexes = collectNewTipIndexes(activity, list)

                if (!indexes.isEmpty()) {
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            updateCb(indexes)
                        }
                    })
                }
            }
        }
    }
}

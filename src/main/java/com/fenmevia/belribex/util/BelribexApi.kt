/*
 * Wraps the app's server endpoints as one-shot functions: each builds a request through
 * ApiRequests, adds query or form parameters, and hands the parsed ApiResult to lambdas supplied
 * by the caller. Most screen-bound calls tag the request with the caller and drop the response if
 * the activity is finishing or destroyed by the time it arrives. Results pass through a local
 * handleResult function, errors through onError overrides that usually forward to an error lambda,
 * and onAfter overrides run finish callbacks. Search history and the fallback sticker tabs are
 * stored as JSON strings in AppPreferences2 and read and written with JSONArray and Gson.
 */
package com.fenmevia.belribex.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.google.android.sdk.WID
import com.google.gson.Gson
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.base.LoadingView2
import com.fenmevia.belribex.edit.entity.BackgroundCategory
import com.fenmevia.belribex.edit.entity.BrushGroup
import com.fenmevia.belribex.edit.entity.ImageItem
import com.fenmevia.belribex.edit.entity.StickerItem
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.DynamicFeed
import com.fenmevia.belribex.entity.HotWord
import com.fenmevia.belribex.entity.MaterialTabs
import com.fenmevia.belribex.entity.QuickSearchBean
import com.fenmevia.belribex.entity.ServerState
import com.fenmevia.belribex.entity.StickerCollectionResult
import com.fenmevia.belribex.entity.StickerTagList
import com.fenmevia.belribex.entity.StickerTribeTab
import com.fenmevia.belribex.entity.StickerZip
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.net.ApiCallback
import com.lzy.okgo.model.Response
import com.belribex.commons.util.CryptoUtils
import org.json.JSONArray

/**
 * Holds no fields, so every function is independent and keeps no data between calls; ordering
 * between requests is up to the callers.
 */
object BelribexApi {

    /**
     * Loads background categories in a single page, since count is sent as "100" and no index is
     * passed.
     */
    fun getBackgroundList(activity: BaseActivity, callback: (List<BackgroundCategory>) -> Unit,
                          error: (msg: String?) -> Unit) {
        // Tagging with the activity ties the request to that screen, so OkGo can cancel it by tag
        // when the screen goes away.
        ApiRequests.newGetRequest(activity,"background")
                .tag(activity)
                .params("count", "100")
                .execute(object: ApiCallback<ApiResult<List<BackgroundCategory>>>(
                        ApiResult::class.java,
                        activity) {
                    override fun onSuccess(apiResult: ApiResult<List<BackgroundCategory>>) {
                        fun handleResult(apiResult: ApiResult<List<BackgroundCategory>>) {
                            // The response can arrive after the user has left the screen, so it is
                            // dropped rather than handed to UI code on a dead activity.
                            if (activity.isFinishing || activity.isDestroyed) return
                            val categories = apiResult.data
                            // A response with null data calls neither callback nor error, so the
                            // caller receives nothing in that case.
                            if (categories != null) {
                                callback(categories)
                            }
                        }
                        handleResult(apiResult)
                    }

                    override fun onError(response: Response<ApiResult<List<BackgroundCategory>>>?) {
                        // super runs first so the base ApiCallback does its own error handling
                        // before the caller is told; the message passed on is always null.
                        super.onError(response)
                        error(null)
                    }

                    // Returning false turns off the base callback's loading behaviour for this
                    // request; failures still arrive through onError.
                    override fun isLoadingEnabled(): Boolean {
                        return false
                    }
                })
    }

    /**
     * Paged template list: index selects the page and count fixes the page size at "20", so a
     * caller asking for page 2 sends index=2&count=20.
     */
    fun getTemplateList(activity: BaseActivity, index: Int, callback: (List<ImageItem>) -> Unit,
                          error: (msg: String?) -> Unit) {
        ApiRequests.newGetRequest(activity,"template/getTemplateList")
                .tag(activity)
                .params("index", index)
                .params("count", "20")
                .execute(object: ApiCallback<ApiResult<List<ImageItem>>>(
                        ApiResult::class.java,
                        activity) {
                    override fun onSuccess(apiResult: ApiResult<List<ImageItem>>) {
                        fun handleResult(apiResult: ApiResult<List<ImageItem>>) {
                            if (activity.isFinishing || activity.isDestroyed) return
                            val imageItems = apiResult.data
                            if (imageItems != null) {
                                callback(imageItems)
                            }
                        }
                        handleResult(apiResult)
                    }

                    override fun onError(response: Response<ApiResult<List<ImageItem>>>?) {
                        super.onError(response)
                        error(null)
                    }

                    override fun isLoadingEnabled(): Boolean {
                        return false
                    }
                })
    }

    /**
     * Unlike the paged loaders, this one has no onError override, so a failure never reaches the
     * caller and only callback can fire.
     */
    fun getCreateEntranceTemplates(activity: Activity, callback: (List<ImageItem>) -> Unit) {
        ApiRequests.newGetRequest(activity,"template/getCreateEntranceTemplate")
                .tag(activity)
                .execute(object: ApiCallback<ApiResult<List<ImageItem>>>(
                        ApiCallback::class.java) {
                    override fun onSuccess(apiResult: ApiResult<List<ImageItem>>) {
                        fun handleResult(apiResult: ApiResult<List<ImageItem>>) {
                            if (activity.isFinishing || activity.isDestroyed) return
                            val imageItems = apiResult.data
                            if (imageItems != null) {
                                callback(imageItems)
                            }
                        }
                        handleResult(apiResult)
                    }
                })
    }

    /**
     * Same flow as getCreateEntranceTemplates but for stickers: tag, lifecycle guard, and the
     * callback runs only when data is non-null.
     */
    fun getCreateEntranceStickers(activity: Activity, back: (List<StickerItem>) -> Unit) {
        ApiRequests.newGetRequest(activity, "sticker/getCreateEntranceSticker")
                .tag(activity)
                .execute(object: ApiCallback<ApiResult<List<StickerItem>>>(
                        ApiCallback::class.java) {
                    override fun onSuccess(apiResult: ApiResult<List<StickerItem>>) {
                        fun handleResult(apiResult: ApiResult<List<StickerItem>>) {
                            if (activity.isFinishing || activity.isDestroyed) return
                            val imageItems = apiResult.data
                            if (imageItems != null) {
                                back(imageItems)
                            }
                        }
                        handleResult(apiResult)
                    }
                })
    }

    /**
     * Only the identifiers that are not null are sent, so a caller can look a user up by uid, by
     * nickName, or by both.
     */
    fun getUserInfo(activity: BaseActivity, uid: String?, nickName: String?, back: (result: UserInfoResult) -> Unit,
                    finishCb: () -> Unit) {
        val params = HashMap<String, String>()
        if (uid != null) {
            params["uid"] = uid
        }
        if (nickName != null) {
            params["nickName"] = nickName
        }
        ApiRequests.newGetRequest(activity,"user")
                .params(params)
                .tag(activity)
                .execute(object: ApiCallback<ApiResult<UserInfoResult>>(
                        ApiResult::class.java,
                        activity) {

                    override fun onSuccess(apiResult: ApiResult<UserInfoResult>) {
                        fun handleResult(apiResult: ApiResult<UserInfoResult>) {
                            if (activity.isFinishing || activity.isDestroyed) return
                            val userInfoResult = apiResult.data
                            // Unlike the list loaders, data is passed on without a null check, so
                            // back must accept whatever the server returned.
                            back(userInfoResult)
                        }
                        handleResult(apiResult)
                    }

                    // OkGo calls onAfter once the request ends, on success or on error, so
                    // finishCb is the place to hide spinners or reset refresh state.
                    override fun onAfter() {
                        super.onAfter()
                        finishCb()
                    }

                    override fun isLoadingEnabled(): Boolean {
                        return false
                    }

                })
    }

    /**
     * Pages a user's works: uid is part of the path ("user/42/work" for uid "42"), while index, a
     * fixed count of 20 and the lastTid cursor go in the query.
     */
    fun getUserWorks(activity: BaseActivity, index: Int, uid: String, lastTid: String, back: (workBean: ApiResult<WorkBean>) -> Unit) {

        val params = HashMap<String, String>()
        params["index"] = index.toString()
        params["count"] = "20"
        params["lastTid"] = lastTid

        ApiRequests.newGetRequest(activity,"user/" + uid + "/work")
                .tag(activity)
                .params(params)
                .execute(object: ApiCallback<ApiResult<WorkBean>>(ApiResult::class.java,
                        activity) {
                    override fun onSuccess(apiResult: ApiResult<WorkBean>) {
                        fun handleResult(apiResult: ApiResult<WorkBean>) {
                            if (activity.isFinishing || activity.isDestroyed) return
                            // The whole ApiResult is passed on, not just data, so the caller can
                            // read status fields as well as the WorkBean.
                            back(apiResult)
                        }
                        handleResult(apiResult)
                    }

                    override fun isLoadingEnabled(): Boolean {
                        return false
                    }
                })
    }

    /**
     * Follow and unfollow use the same "follow/{uid}" path; the HTTP verb alone, PUT here and
     * DELETE below, decides which action the server takes.
     */
    fun followUser(context: Context, iBaseViewListener: LoadingView2, uid: String, back: (apiResult: ApiResult<Void>?) -> Unit) {
        ApiRequests.newPutRequest(context,"follow/$uid")
                .tag(context)
                .execute(object: ApiCallback<ApiResult<Void>>(ApiResult::class.java,
                        iBaseViewListener) {
                    // The result may be null and is forwarded unchanged; the LoadingView2 given to
                    // the base callback is what gets the request's loading and error feedback.
                    override fun onSuccess(apiResult: ApiResult<Void>?) {
                        back(apiResult)
                    }
                })
    }

    /**
     * Mirror of followUser using DELETE on the same path; the callback semantics are identical.
     */
    fun unfollowUser(context: Context, iBaseViewListener: LoadingView2, uid: String, back: (apiResult: ApiResult<Void>?) -> Unit) {
        ApiRequests.newDeleteRequest(context,"follow/$uid")
                .tag(context)
                .execute(object: ApiCallback<ApiResult<Void>>(ApiResult::class.java,
                        iBaseViewListener) {
                    override fun onSuccess(apiResult: ApiResult<Void>?) {
                        back(apiResult)
                    }
                })
    }

    /**
     * Public entry point that forwards all arguments unchanged to the private fetch below.
     */
    fun getUserDynamicList(context: Context, loadingView: LoadingView2, userId: String, lastId: String, lastTime: String, index: Int, callback: (dynamicFeed: ApiResult<DynamicFeed>?) -> Unit) {
        fetchUserDynamicList(context, loadingView, userId, lastId, lastTime, index, callback)
    }

    /**
     * Builds the paging query for a user's activity feed: lastId and lastTime carry the position
     * of the last item already shown, index the page number, and count stays fixed at 20.
     */
    private fun fetchUserDynamicList(context: Context, iBaseViewListener: LoadingView2, userId: String, lastId: String, lastTime: String, index: Int, back: (dynamicFeed: ApiResult<DynamicFeed>?) -> Unit) {
        val params = HashMap<String, String>()
        params["userId"] = userId
        params["lastId"] = lastId
        params["lastTime"] = lastTime
        params["index"] = index.toString()
        params["count"] = "20"

        ApiRequests.newGetRequest(context,"user/dynamic/actionList")
                .tag(context)
                .params(params)
                .execute(object: ApiCallback<ApiResult<DynamicFeed>>(ApiResult::class.java,
                        iBaseViewListener) {

                    // Passes the possibly null result straight on; there is no lifecycle guard
                    // here, since only a Context is available.
                    override fun onSuccess(apiResult: ApiResult<DynamicFeed>?) {
                        back(apiResult)
                    }

                    override fun isLoadingEnabled(): Boolean {
                        return false
                    }
                })
    }

    /**
     * Like and unlike share the URI "sticker/{id}/like"; isLike chooses PUT or DELETE, and sid
     * repeats the id as a parameter.
     */
    fun setStickerLike(id: String, isLike: Boolean, context: Context, iBaseViewListener: LoadingView2) {
        val uri = "sticker/" + id + "/like"

        if (isLike) {
            ApiRequests.newPutRequest(context, uri)
                    .params("sid", id)
                    .tag(context)
                    .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, iBaseViewListener) {
                        override fun onSuccess(apiResult: ApiResult<Void>?) {
                            // The only feedback is a toast of the server's message; nothing is
                            // returned to the caller.
                            iBaseViewListener.showToast(apiResult?.msg)
                        }

                        override fun isLoadingEnabled(): Boolean {
                            return false
                        }

                    })
        } else {
            ApiRequests.newDeleteRequest(context, uri)
                    .tag(context)
                    .params("sid", id)
                    .execute(object : ApiCallback<ApiResult<Void>>(
                            ApiResult::class.java, iBaseViewListener) {
                        // Same handling as the like branch, so the user sees the server's message
                        // after unliking too.
                        override fun onSuccess(apiResult: ApiResult<Void>?) {
                            iBaseViewListener.showToast(apiResult?.msg)
                        }

                        override fun isLoadingEnabled(): Boolean {
                            return false
                        }
                    })
        }
    }

    /**
     * A null or empty imgArray returns before any request is made, so back is never called in that
     * case.
     */
    fun addStickerToCollection(context: Context, iBaseViewListener: LoadingView2, stickerId: String, imgArray: List<String>?, back: (csIds: List<String>) -> Unit) {
        if (imgArray.isNullOrEmpty()) {
            return
        }
        // Builds a JSON array string by hand: ["a.png", "b.png"] becomes ["a.png","b.png"], with
        // the comma left off after the last element.
        val builder = StringBuilder()
        builder.append("[")
        for (i in 0 until imgArray.size) {

            builder.append("\"" + imgArray[i] + "\"")
            if (i < imgArray.size - 1) {
                builder.append(",")
            }
        }
        builder.append("]")

        val params = HashMap<String, String>()
        params["images"] = builder.toString()
        params["sid"] = stickerId

        // Sent as a multipart POST with the image list as a single "images" field and the sticker
        // id as "sid".
        ApiRequests.newPostRequest(context, "collection/sticker")
                .tag(context)
                .isMultipart(true)
                .params(params)
                .execute(object : ApiCallback<ApiResult<StickerCollectionResult>>(
                        ApiResult::class.java, iBaseViewListener) {
                    override fun onSuccess(apiResult: ApiResult<StickerCollectionResult>) {
                        fun handleResult(apiResult: ApiResult<StickerCollectionResult>) {
                            // data is read as non-null; back receives the collection ids the
                            // server returns, before any toast.
                            val result: StickerCollectionResult = apiResult.data
                            back(result.csIds)
                            // The toast appears only when the server sent a non-empty message.
                            if (!TextUtils.isEmpty(apiResult.msg)) {
                                iBaseViewListener.showToast(apiResult.msg)
                            }
                        }

                        handleResult(apiResult)
                    }
                })
    }

    /**
     * When imgArray is null the csIds field is left out entirely, while an empty list is sent as
     * "[]"; sid is always sent.
     */
    fun removeStickersFromCollection(context: Context, iBaseViewListener: LoadingView2, imgArray: List<String>?, stickerId: String, finishCb: () -> Unit) {
        val params = HashMap<String, String>()
        if (imgArray != null) {
            val builder = StringBuilder()
            builder.append("[")
            for (i in 0 until imgArray.size) {
                builder.append("\"" + imgArray[i] + "\"")
                if (i < imgArray.size - 1) {
                    builder.append(",")
                }
            }
            builder.append("]")
            params["csIds"] = builder.toString()
        }
        params["sid"] = stickerId

        // The sticker id goes both in the query string and in the parameters, so the server can
        // read it either way.
        ApiRequests.newDeleteRequest(context, "collection/sticker?sid=$stickerId")
                .tag(context)
                .params(params)
                .execute(object : ApiCallback<ApiResult<Void>>(
                        ApiResult::class.java, iBaseViewListener) {
                    override fun onSuccess(apiResult: ApiResult<Void>) {
                        fun handleResult(apiResult: ApiResult<Void>) {
                            // finishCb runs before the toast, so the caller can refresh its list
                            // first.
                            finishCb()
                            if (!TextUtils.isEmpty(apiResult.msg)) {
                                iBaseViewListener.showToast(apiResult.msg)
                            }
                        }

                        handleResult(apiResult)
                    }

                })
    }

    /**
     * Fetches all sticker packs in one call; back may receive null data, error is given an empty
     * string, and finishCb runs after either outcome.
     */
    fun getStickerList(activity: Activity, back: (stickerByCategoryList: List<StickerZip>?) -> Unit,
                       error: (msg: String) -> Unit, finishCb: () -> Unit) {
        ApiRequests.newGetRequest(activity,"sticker/stickerList")
                .tag(activity)
                .execute(object: ApiCallback<ApiResult<List<StickerZip>>>(
                        ApiResult::class.java) {
                    override fun onSuccess(apiResult: ApiResult<List<StickerZip>>?) {
                        fun handleResult(result: ApiResult<List<StickerZip>>?) {
                            if (activity.isFinishing || activity.isDestroyed) return
                            back(result?.data)
                        }
                        handleResult(apiResult)
                    }

                    // Calls super first so the base error handling still happens, then tells the
                    // caller with an empty message.
                    override fun onError(response: Response<ApiResult<List<StickerZip>>>) {
                        super.onError(response)
                        error("")
                    }

                    override fun onAfter() {
                        super.onAfter()
                        finishCb()
                    }
                })
    }

    /**
     * count is passed as an Int here, unlike the String "100" used for backgrounds; both end up as
     * query parameters.
     */
    fun getBrushList(activity: Activity, back: (List<BrushGroup>?) -> Unit,
                     error: (msg: String) -> Unit) {
        ApiRequests.newGetRequest(activity,"brush")
                .tag(activity)
                .params("count", 100)
                .execute(object: ApiCallback<ApiResult<List<BrushGroup>>>(
                        ApiResult::class.java) {
                    override fun onSuccess(apiResult: ApiResult<List<BrushGroup>>) {
                        fun handleResult(apiResult: ApiResult<List<BrushGroup>>) {
                            if (activity.isFinishing || activity.isDestroyed) return
                            val brushGroups = apiResult.data
                            // Brush groups are forwarded even when null, so back must handle a
                            // missing list.
                            back(brushGroups)
                        }
                        handleResult(apiResult)
                    }

                    // super.onError is not called here, so only the caller's error lambda sees the
                    // failure.
                    override fun onError(response: Response<ApiResult<List<BrushGroup>>>) {
                        error("")
                    }
                })
    }

    /**
     * Asks the server for its state; back may get null if the body had no data, and error gets an
     * empty string on failure.
     */
    fun getServerState(activity: Activity, back: (serverState: ServerState?) -> Unit,
                       error: (msg: String) -> Unit) {
        ApiRequests.newGetRequest(activity,"server/getServerState")
                .tag(activity)
                .execute(object: ApiCallback<ApiResult<ServerState>>(
                        ApiResult::class.java) {
                    override fun onSuccess(apiResult: ApiResult<ServerState>?) {
                        fun handleResult(result: ApiResult<ServerState>?) {
                            if (activity.isFinishing || activity.isDestroyed) return
                            back(result?.data)
                        }
                        handleResult(apiResult)
                    }

                    override fun onError(response: Response<ApiResult<ServerState>>?) {
                        super.onError(response)
                        error("")
                    }
                })
    }

    /**
     * Posts one statistics record: SDK level, an empty oaid, the app channel, the emulator check
     * as "true"/"false", and an MD5 hash of the device id.
     */
    fun reportStatistics(activity: Activity) {
        val params = HashMap<String, String>()
        params["api_level"] = Build.VERSION.SDK_INT.toString()
        params["oaid"] = ""
        params["channel"] = BelribexApplication.thisApp.channel
        params["is_emulator"] = if (isEmulator()) "true" else "false"

        // Starts empty so that if reading or hashing the device id throws, the record is still
        // sent with an empty adid.
        var adid = ""
        try {
            adid = CryptoUtils.md5(WID.getDeviceId(activity).toByteArray())
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        params["adid"] = adid

        ApiRequests.newPostRequest(activity, "wadms/statData")
                .tag(activity)
                .params(params)
                .execute(object: ApiCallback<ApiResult<Void>?>(
                        ApiResult::class.java) {
                    // The body is ignored; the request is sent and nothing is passed back to the
                    // caller.
                    override fun onSuccess(apiResult: ApiResult<Void>?) {
                        // the response is not used
                    }
                })
    }

    /**
     * Returns true as soon as any one of these Build checks matches, for example a FINGERPRINT
     * starting with "generic" or HARDWARE containing "ranchu"; the brand check needs both BRAND
     * and DEVICE to match.
     */
    private fun isEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT == "google_sdk"
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
    }

    /**
     * The server returns a list of tabs, but only the first element is passed to back; a null or
     * empty list calls nothing.
     */
    fun getNewTipsResource(activity: Activity, back: (MaterialTabs?) -> Unit) {
        ApiRequests.newGetRequest(activity,"newTips/resources")
                .tag(activity)
                .execute(object: ApiCallback<ApiResult<List<MaterialTabs>>?>(
                        ApiResult::class.java) {
                    override fun onSuccess(apiResult: ApiResult<List<MaterialTabs>>?) {
                        fun handleResult(result: ApiResult<List<MaterialTabs>>?) {
                            if (activity.isFinishing || activity.isDestroyed) return
                            if (result?.data.isNullOrEmpty()) {
                                return
                            }
                            val firstTab = result?.data?.get(0)
                            back(firstTab)
                        }
                        handleResult(apiResult)
                    }

                })
    }

    /**
     * Reads dataList rather than data, and back is called only when that list is non-empty, so the
     * !! below never sees null.
     */
    fun getHotWordList(activity: Activity, back: (List<HotWord>?) -> Unit) {
        ApiRequests.newGetRequest(activity,"search/hotword/sticker")
                .tag(activity)
                .execute(object: ApiCallback<ApiResult<HotWord>?>(
                        ApiResult::class.java) {
                    override fun onSuccess(apiResult: ApiResult<HotWord>?) {
                        fun handleResult(result: ApiResult<HotWord>?) {
                            if (activity.isFinishing || activity.isDestroyed) return
                            if (result?.dataList.isNullOrEmpty()) {
                                return
                            }
                            back(result?.dataList!!)
                        }
                        handleResult(apiResult)
                    }

                })
    }

    /**
     * Reads the stored history as a JSON array string and returns it in stored order, with index 0
     * as the most recent word.
     */
    fun getSearchHistory(c: Context): ArrayList<String> {
        val historyList: ArrayList<String> = ArrayList()
        val history = AppPreferences2.getInstance(c).let { AppPreferences2.getStickerTribeHistory() }
        // No stored history yields an empty list without trying to parse.
        if (history == "") {
            return historyList
        }
        try {
            // If the stored text is not valid JSON the constructor throws before anything is
            // added, so the catch below returns an empty list.
            val jArray = JSONArray(history)
            if (jArray.length() == 0) {
                return ArrayList()
            } else {
                for (i in 0 until jArray.length()) {
                    val t = jArray.getString(i)
                    historyList.add(t)
                }
            }
        } catch (e: Exception) {
            // a malformed history is treated as empty
        }
        return historyList
    }

    /**
     * Returns false and changes nothing when the word is already stored; the existing entry is not
     * moved to the front.
     */
    fun saveSearchWord(c: Context, word: String): Boolean {
        val historyList: ArrayList<String> = getSearchHistory(c)
        for (i in historyList) {
            if (i == word) {
                return false
            }
        }
        // New words go to the front, so with ["b","c"] stored, saving "a" gives ["a","b","c"].
        historyList.add(0, word)
        // Caps the list at 10: the eleventh entry, which is the oldest, is removed so only the
        // newest ten are kept.
        if (historyList.size > 10) {
            historyList.removeAt(historyList.size - 1)
        }
        // Writes the whole list back as JSON, in the same format getSearchHistory parses.
        AppPreferences2.getInstance(c).let { AppPreferences2.setStickerTribeHistory(Gson().toJson(historyList)) }
        return true
    }

    /**
     * Suggests completions for the typed keyword; results come from dataList and are passed on
     * without a null or empty check.
     */
    fun searchLinkWords(activity: Activity, word: String, back: (List<QuickSearchBean>) -> Unit) {
        ApiRequests.newGetRequest(activity,"search/linkword/sticker")
                .params("keyword", word)
                .tag(activity)
                .execute(object: ApiCallback<ApiResult<QuickSearchBean>>(
                        ApiResult::class.java) {
                    override fun onSuccess(apiResult: ApiResult<QuickSearchBean>) {
                        fun handleResult(result: ApiResult<QuickSearchBean>) {
                            if (activity.isFinishing || activity.isDestroyed) return
                            val resource: List<QuickSearchBean> = result.dataList
                            back(resource)
                        }
                        handleResult(apiResult)
                    }

                })
    }

    /**
     * Loads the sticker tabs and caches them; if the request fails, the last cached copy is
     * delivered instead, so back may run from either path.
     */
    fun getStickerTabs(activity: BaseActivity, back: (StickerTribeTab) -> Unit) {
        ApiRequests.newGetRequest(activity,"stickerClan/stickerTab")
                .tag(activity)
                .execute(object: ApiCallback<ApiResult<StickerTribeTab>>(
                        ApiResult::class.java,
                        activity) {
                    override fun onSuccess(apiResult: ApiResult<StickerTribeTab>) {
                        fun handleResult(result: ApiResult<StickerTribeTab>) {
                            if (activity.isFinishing || activity.isDestroyed) return
                            val resource: StickerTribeTab = result.data
                            // back runs before the cache write, so a failure while writing the
                            // cache does not stop the UI from updating.
                            back(resource)
                            try {
                                // Stores the tabs as Gson JSON so that onError can rebuild the
                                // same type if a later request fails.
                                AppPreferences2.getInstance(activity).let { AppPreferences2.setStickerTribeTab(Gson().toJson(result.data)) }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        handleResult(apiResult)
                    }

                    // Fallback path: with no cached value, or cached text that Gson cannot parse,
                    // back is never called and the failure is only logged.
                    override fun onError(response: Response<ApiResult<StickerTribeTab>>?) {
                        super.onError(response)
                        // fall back to the last cached tabs
                        try {
                            val values: String = AppPreferences2.getInstance(activity).let { AppPreferences2.getStickerTribeTab() }
                            if (values.isNotEmpty()) {
                                val data = Gson().fromJson(values, StickerTribeTab::class.java)
                                if (data != null) {
                                    back(data)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun isLoadingEnabled(): Boolean {
                        return false
                    }
                })
    }

    /**
     * Fetches the sticker label groups; data is treated as non-null, and the request has no tag,
     * unlike the others in this object.
     */
    fun getStickerLabels(activity: BaseActivity, back: (List<StickerTagList>) -> Unit) {
        ApiRequests.newGetRequest(activity,"sticker/getStickerLabelList")
                .execute(object: ApiCallback<ApiResult<List<StickerTagList>>>(
                        ApiResult::class.java,
                        activity) {
                    override fun onSuccess(apiResult: ApiResult<List<StickerTagList>>) {
                        fun handleResult(result: ApiResult<List<StickerTagList>>) {
                            // Responses that arrive after the activity is finishing or destroyed
                            // are dropped, as in the other screen-bound loaders.
                            if (activity.isFinishing || activity.isDestroyed) return
                            val labels: List<StickerTagList> = result.data
                            back(labels)
                        }
                        handleResult(apiResult)
                    }
                })
    }
}

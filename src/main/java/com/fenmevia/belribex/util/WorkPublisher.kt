package com.fenmevia.belribex.util

import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.PublishData
import com.fenmevia.belribex.entity.UploadResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.net.ResponseConverter
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import java.io.File
import java.util.UUID

/**
 * Uploads for PostUploader: a file goes to the upload store under a key in its directory (the key
 * is the converter's tag, so the caller can name the CDN address), and a work (a tribe sticker: to
 * sticker, where the tribe reads) is posted with the addresses of its uploaded files.
 */
object WorkPublisher {
    private const val CDN = "http://cdn.app.example/"

    fun uploadFileToOss(activity: BaseActivity, filePath: String, directory: String, converter: ResponseConverter<UploadResult>) {
        val key = directory.trimStart('/') + "/" + UUID.randomUUID() + "." + File(filePath).extension
        converter.tag = key
        ApiRequests.newPostRequest(activity, "upload")
            .params("save-key", key)
            .params("file", File(filePath))
            .tag(activity)
            .execute(converter)
    }

    fun uploadImageWork(activity: BaseActivity, publishData: PublishData, imagePath: String, text: String?,
                        callback: ApiCallback<ApiResult<Any>>) {
        if (text != null) publishData.desc = text
        // A template archive on the device (a fork's, a cut-out's) is uploaded too; its address becomes the zipurl.
        val zip = publishData.zipurl?.takeIf { File(it).isFile }
        uploadAll(activity, listOfNotNull(imagePath, zip), callback) { urls ->
            publishData.purl = urls[0]
            if (zip != null) publishData.zipurl = urls[1]
            postWork(activity, publishData, callback)
        }
    }

    fun uploadVideoWork(activity: BaseActivity, publishData: PublishData, videoPath: String, gifPath: String, imagePath: String,
                        callback: ApiCallback<ApiResult<Any>>) {
        uploadAll(activity, listOf(videoPath, gifPath, imagePath), callback) { urls ->
            publishData.videourl = urls[0]
            publishData.gifurl = urls[1]
            publishData.purl = urls[2]
            postWork(activity, publishData, callback)
        }
    }

    fun uploadStickerPhotos(activity: BaseActivity, publishData: PublishData, pathList: ArrayList<String>,
                            callback: ApiCallback<ApiResult<Any>>) {
        uploadAll(activity, pathList, callback) { urls -> publishData.purl = urls.joinToString(","); postWork(activity, publishData, callback, "sticker") }
    }

    /** Uploads the files one after the other; the first failure goes to the callback's error path. */
    private fun uploadAll(activity: BaseActivity, paths: List<String>, callback: ApiCallback<ApiResult<Any>>,
                          urls: List<String> = listOf(), done: (List<String>) -> Unit) {
        if (urls.size == paths.size) return done(urls)
        uploadFileToOss(activity, paths[urls.size], "/photo/work", object : ResponseConverter<UploadResult>(UploadResult::class.java) {
            override fun handleResponse(response: Response<UploadResult>) {
                if (response.code() == 200) uploadAll(activity, paths, callback, urls + (CDN + tag), done)
                else callback.onError(Response())
            }

            override fun onError(response: Response<UploadResult>?) {
                callback.onError(Response())
            }
        })
    }

    private fun postWork(activity: BaseActivity, publishData: PublishData, callback: ApiCallback<ApiResult<Any>>, path: String = "work") {
        val request = ApiRequests.newPostRequest(activity, path).tag(activity)
        for ((name, value) in Gson().toJsonTree(publishData).asJsonObject.entrySet()) {
            request.params(name, if (value.isJsonPrimitive) value.asString else value.toString())
        }
        request.execute(callback)
    }
}

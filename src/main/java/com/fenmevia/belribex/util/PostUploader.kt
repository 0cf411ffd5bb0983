/*
 * Forwards post uploads to WorkPublisher. Single-image, video-with-GIF-and-image and multi-image
 * posts pass the caller's ApiCallback straight through. uploadFile instead adapts WorkPublisher's
 * ResponseConverter hooks to the simpler UploadCallback, so the caller sees onStart, then
 * onSuccess or onError, then onFinish.
 */
package com.fenmevia.belribex.util

import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.PublishData
import com.fenmevia.belribex.entity.UploadResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.net.ResponseConverter

/**
 * Post upload helper.
 */
class PostUploader {

    companion object {
        /**
         * Upload a single image post.
         */
        fun uploadPost(activity: BaseActivity, postInfoBean: PublishData,
                       imagePath: String, text: String?, callback: ApiCallback<ApiResult<Any>>) {
            WorkPublisher.uploadImageWork(activity, postInfoBean, imagePath, text, callback)
        }

        /**
         * Upload a video post with its GIF and image.
         */
        fun uploadMedia(activity: BaseActivity, postInfoBean: PublishData,
                        videoPath: String, gifPath: String, imagePath: String,
                        callback: ApiCallback<ApiResult<Any>>) {
            WorkPublisher.uploadVideoWork(activity, postInfoBean, videoPath, gifPath, imagePath, callback)
        }

        /**
         * Upload a post with several images.
         */
        fun uploadImages(activity: BaseActivity, postInfoBean: PublishData,
                         pathList: ArrayList<String>, callback: ApiCallback<ApiResult<Any>>) {
            WorkPublisher.uploadStickerPhotos(activity, postInfoBean, pathList, callback)
        }

        /**
         * Upload a single file and report its progress to the callback.
         */
        fun uploadFile(activity: BaseActivity, filePath: String, directory: String,
                       callback: UploadCallback) {
            // The anonymous converter parses the response into UploadResult and maps each request
            // lifecycle hook to one UploadCallback method.
            WorkPublisher.uploadFileToOss(activity, filePath, directory,
                    object : ResponseConverter<UploadResult>(UploadResult::class.java) {
                        override fun onBefore(request: com.lzy.okgo.request.base.Request<UploadResult, out com.lzy.okgo.request.base.Request<*, *>>?) {
                            super.onBefore(request)
                            // onBefore runs before the request is sent, so onStart marks the
                            // beginning of the upload.
                            callback.onStart()
                        }

                        override fun handleResponse(response: com.lzy.okgo.model.Response<UploadResult>) {
                            // Only HTTP 200 counts as success. Any other code is reported through
                            // onError with the response, so onError can fire for answered requests
                            // as well as for failed ones.
                            if (200 == response.code()) {
                                // The reported file URL is a fixed prefix joined with this
                                // converter's tag.
                                callback.onSuccess("http://cdn.app.example/" + getTag(), response)
                            } else {
                                callback.onError(response)
                            }
                        }

                        override fun onAfter() {
                            super.onAfter()
                            // onFinish follows success and failure alike.
                            callback.onFinish()
                        }

                        override fun onError(response: com.lzy.okgo.model.Response<UploadResult>?) {
                            super.onError(response)
                            // The response passed here may be null, which is why
                            // UploadCallback.onError accepts a nullable response.
                            callback.onError(response)
                        }
                    })
        }
    }

    /**
     * Receives the stages of a single-file upload started by uploadFile.
     */
    interface UploadCallback {
        fun onStart()
        fun onSuccess(fileUrl: String, result: com.lzy.okgo.model.Response<UploadResult>)
        fun onError(result: com.lzy.okgo.model.Response<UploadResult>?)
        fun onFinish()
    }
}

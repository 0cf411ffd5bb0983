/*
 * Reports ad statistics for three ad placements. reportAd maps a placement code to one of three
 * report methods. Each of those loads the stored global config from disk, takes that placement's
 * stat settings and, when they exist, sends a GET request to the config's stat URL. Placement
 * codes and slot indices are exposed through getters over private constants. Nothing is sent until
 * GlobalConfig has saved a config with ad stat settings.
 */
package com.fenmevia.belribex.util

import android.content.Context
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.entity.GlobalConfig.AdStatBean
import com.fenmevia.belribex.net.ResponseConverter

class AdPosition {

    /**
     *  广告统计
     */
    companion object AdStatTracker {
        /**
         *  广告位置
         *  launch 启动页广告位置
         *  imageTool  图片编辑
         *  discover 发现页推荐
         */
        private val NONE = -1
        val none: Int
            get() = NONE

        private val LAUNCH = 0
        val launch: Int
            get() = LAUNCH

        private val IMAGE_TOOL = 1
        val imageTool: Int
            get() = IMAGE_TOOL

        private val DISCOVER = 2
        val discover: Int
            get() = DISCOVER

        /**
         * Slot values 0–2 are numerically equal to the launch, imageTool and discover codes, so
         * swapping the two kinds of argument is not caught.
         */
        private val SLOT_0 = 0
        val slot0: Int
            get() = SLOT_0
        private val SLOT_1 = 1
        val slot1: Int
            get() = SLOT_1
        private val SLOT_2 = 2
        val slot2: Int
            get() = SLOT_2
        private val SLOT_3 = 3
        val slot3: Int
            get() = SLOT_3

        /**
         * Any position that matches no branch, including none (-1), reports nothing. For example,
         * position 1 goes to reportImageTool.
         */
        fun reportAd(context: Context, position: Int, id: String, adFpos: Int) {
            if (position == AdPosition.launch) {
                reportLaunch(context, id, adFpos)
            } else if (position == AdPosition.imageTool) {
                reportImageTool(context, id, adFpos)
            } else if (position == AdPosition.discover) {
                reportDiscover(context, id, adFpos)
            }
        }

        /**
         * Unlike the other two, this method accepts a null id. Each report rereads the config
         * file, so a newly saved config applies from the next call. If the config, adStatConfig or
         * launchPage is null, the report is dropped without notice.
         */
        fun reportLaunch(context: Context, id: String?, adFpos: Int) {
            val config = GlobalConfig.loadGlobalConfig(context)
            var adStat: AdStatBean? = null
            adStat = config?.adStatConfig?.launchPage
            if (adStat != null) {
                // tjUrl is not checked for null here; it is passed on as is.
                sendStat(id, config?.adStatConfig?.tjUrl, adStat, adFpos)
            }
        }

        fun reportImageTool(context: Context, id: String, adFpos: Int) {
            val config = GlobalConfig.loadGlobalConfig(context)
            var adStat: AdStatBean? = null
            adStat = config?.adStatConfig?.imageTool
            if (adStat != null) {
                sendStat(id, config?.adStatConfig?.tjUrl, adStat, adFpos)
            }
        }

        fun reportDiscover(context: Context, id: String, adFpos: Int) {
            val config = GlobalConfig.loadGlobalConfig(context)
            var adStat: AdStatBean? = null
            adStat = config?.adStatConfig?.discoverRec
            if (adStat != null) {
                sendStat(id, config?.adStatConfig?.tjUrl, adStat, adFpos)
            }
        }

        /**
         * 上报广告统计事件
         */
        private fun sendStat(id: String?, tjUrl: String?, adStat: AdStatBean, adFpos: Int) {
            // extra[0] names the parameter that carries the ad id and extra[1] the one that
            // carries the device id. eventId is picked by adFpos: with three entries and adFpos 2,
            // the third is sent. If extra has fewer than two entries, or eventId has no entry at
            // adFpos, this throws before any request is made.
            val params = HashMap<String, String?>()
            params.put("appId", adStat.appId)
            params.put("posType", adStat.posType)
            params.put(adStat.extra!![0], id)
            params.put(adStat.extra!![1], BelribexApplication.thisApp.mDeviceInfo.deviceId)

            params.put("eventId", adStat.eventId!![adFpos])
            // The response is not used; onSuccess is empty.
            com.lzy.okgo.OkGo.get<String>(tjUrl).params(params).execute(object : ResponseConverter<String>(String::class.java) {
                override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {

                }

            })
        }
    }
}

/*
 * Groups banners for display: the outer holder keeps a nullable list of BannerDetail groups, and
 * each group carries three optional strings plus its own list of BannerBean. Group fields have
 * private setters, so other code can only read them. Equality compares the lists element by
 * element through BannerDetail.equals and BannerBean.equals.
 */
package com.fenmevia.belribex.entity

class BannerDetailBean {
    var bannerDetail: List<BannerDetail>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BannerDetailBean) return false
        return bannerDetail == other.bannerDetail
    }

    override fun hashCode(): Int {
        // Kotlin's Any?.hashCode() returns 0 for a null receiver, so a missing list hashes to 0.
        return bannerDetail.hashCode()
    }

    override fun toString(): String {
        return "BannerDetailBean(bannerDetail=$bannerDetail)"
    }


    class BannerDetail {
        var groupNum: String? = null
            private set
        var location: String? = null
            private set
        var spaceLine: String? = null
            private set
        var bannerList: List<BannerBean>? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BannerDetail) return false
            return groupNum == other.groupNum &&
                    location == other.location &&
                    spaceLine == other.spaceLine &&
                    bannerList == other.bannerList
        }

        override fun hashCode(): Int {
            // A null field adds 0 at its step; for example, with all four fields null the result
            // stays 0.
            var result = groupNum.hashCode()
            result = 31 * result + location.hashCode()
            result = 31 * result + spaceLine.hashCode()
            result = 31 * result + bannerList.hashCode()
            return result
        }

        override fun toString(): String {
            return "BannerDetail(groupNum=$groupNum, location=$location, spaceLine=$spaceLine, bannerList=$bannerList)"
        }


    }

}

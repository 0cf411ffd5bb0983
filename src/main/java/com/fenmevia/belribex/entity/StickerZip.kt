/*
 * Describes one sticker pack with prices, images, a zip link and per-sticker arrays, and compares
 * and hashes it by value. Most properties have private setters, so code outside the class can read
 * them but not assign them; isUnlock and hasRedDot stay writable. equals, hashCode and toString
 * all treat the array properties by content. This keeps equal instances at equal hashes and prints
 * elements rather than array identities.
 */
package com.fenmevia.belribex.entity

class StickerZip {
    var stsId: String? = null
        private set
    var productId: String? = null
        private set
    var price: String? = null
        private set
    var originPrice: String? = null
        private set
    var banner: String? = null
        private set
    var name: String? = null
        private set
    var zipurl: String? = null
        private set
    var icon: String? = null
        private set
    var stype: String? = null
        private set
    var transparent: String? = null
        private set
    @JvmField
    var isUnlock: String? = null
    var preview: Array<String>? = null
        private set
    var image: Array<String>? = null
        private set
    var blendMode: Array<String>? = null
        private set
    /**
     * Holds boxed Ints, so content comparison calls equals on each element rather than comparing
     * primitive values.
     */
    var blendModeValue: Array<Int>? = null
        private set
    var h5Url: String? = null
        private set
    var stickerId: Array<String>? = null
        private set
    var newTip: String? = null
        private set
    /**
     * Public setter and nullable, so null, false and true are three distinct states, and equals
     * treats null and false as different.
     */
    var hasRedDot: Boolean? = null

    // Array properties are compared by their contents here, as in hashCode and toString
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StickerZip) return false
        if (stsId != other.stsId) return false
        if (productId != other.productId) return false
        if (price != other.price) return false
        if (originPrice != other.originPrice) return false
        if (banner != other.banner) return false
        if (name != other.name) return false
        if (zipurl != other.zipurl) return false
        if (icon != other.icon) return false
        if (stype != other.stype) return false
        if (transparent != other.transparent) return false
        if (isUnlock != other.isUnlock) return false
        // contentEquals on nullable arrays returns true when both are null and false when only one
        // is. Two packs whose preview arrays are separate objects, each holding "a" and "b", still
        // match.
        if (!preview.contentEquals(other.preview)) return false
        if (!image.contentEquals(other.image)) return false
        if (!blendMode.contentEquals(other.blendMode)) return false
        if (!blendModeValue.contentEquals(other.blendModeValue)) return false
        if (h5Url != other.h5Url) return false
        if (!stickerId.contentEquals(other.stickerId)) return false
        if (newTip != other.newTip) return false
        if (hasRedDot != other.hasRedDot) return false
        return true
    }

    /**
     * Each field folds in as result = 31 * result + hash, with null counting as 0 and Int overflow
     * wrapping. An instance with every field null hashes to 0. If only stsId is set, the result is
     * stsId.hashCode() times 31^18, wrapped to Int. Equal instances have arrays with equal contents,
     * so their content hashes also match.
     */
    override fun hashCode(): Int {
        var result = stsId?.hashCode() ?: 0
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (originPrice?.hashCode() ?: 0)
        result = 31 * result + (banner?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (zipurl?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (stype?.hashCode() ?: 0)
        result = 31 * result + (transparent?.hashCode() ?: 0)
        result = 31 * result + (isUnlock?.hashCode() ?: 0)
        result = 31 * result + (preview?.contentHashCode() ?: 0)
        result = 31 * result + (image?.contentHashCode() ?: 0)
        result = 31 * result + (blendMode?.contentHashCode() ?: 0)
        result = 31 * result + (blendModeValue?.contentHashCode() ?: 0)
        result = 31 * result + (h5Url?.hashCode() ?: 0)
        result = 31 * result + (stickerId?.contentHashCode() ?: 0)
        result = 31 * result + (newTip?.hashCode() ?: 0)
        result = 31 * result + (hasRedDot?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // contentToString prints a null array as "null" and a filled one as its elements, e.g.
        // preview=[a, b]. The other fields print through their own toString.
        return "StickerZipResult(stsId=$stsId, productId=$productId, price=$price, originPrice=$originPrice, banner=$banner, name=$name, zipurl=$zipurl, icon=$icon, stype=$stype, transparent=$transparent, isUnlock=$isUnlock, preview=${preview.contentToString()}, image=${image.contentToString()}, blendMode=${blendMode.contentToString()}, blendModeValue=${blendModeValue.contentToString()}, h5Url=$h5Url, stickerId=${stickerId.contentToString()}, newTip=$newTip, hasRedDot=$hasRedDot)"
    }

}

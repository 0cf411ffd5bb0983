/*
 * Holds a nullable list of categories, each an id and name pair, along with a separate applyUrl
 * string. All properties have private setters, so other code can only read them. Equality and
 * hashing are structural and treat null as a normal value.
 */
package com.fenmevia.belribex.entity

class CategoryResult {

    var category: List<CategoryBean>? = null
        private set
    var applyUrl: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CategoryResult) return false
        return category == other.category &&
                applyUrl == other.applyUrl
    }

    override fun hashCode(): Int {
        // A null value counts as 0 and each later field is mixed in with a multiplier of 31; with
        // both fields null the result is 31 * 0 + 0 = 0.
        var result = category?.hashCode() ?: 0
        result = 31 * result + (applyUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CategoryResult(category=$category, applyUrl=$applyUrl)"
    }


    class CategoryBean {
        var categoryId: String? = null
            private set
        var name: String? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CategoryBean) return false
            return categoryId == other.categoryId &&
                    name == other.name
        }

        override fun hashCode(): Int {
            var result = categoryId?.hashCode() ?: 0
            result = 31 * result + (name?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "CategoryBean(categoryId=$categoryId, name=$name)"
        }
    }
}

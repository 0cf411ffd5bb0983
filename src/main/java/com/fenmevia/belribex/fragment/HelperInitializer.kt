package com.fenmevia.belribex.fragment

import com.fenmevia.belribex.util.FavoriteToast

// Lazy initializer that creates the favorite toast helper.
internal object HelperInitializer : Function0<FavoriteToast> {
    /**
     * Each call returns a new FavoriteToast instance.
     */
    override fun invoke() = FavoriteToast()
}

package com.fenmevia.belribex.entity

import java.io.Serializable

/** The home pop-up: its image and the link a tap opens. */
data class HomeDialogInfo(val image: String?, val jumpContent: String?) : Serializable

package com.fenmevia.belribex.entity

/** The feed item: callers name WorkBean as Work (one class, two names). */
typealias Work = WorkBean

package com.fenmevia.belribex.entity

/** The launch config as util.GlobalConfig stores it: the same launch/config answer. */
typealias GlobalConfigBean = GlobalConfig

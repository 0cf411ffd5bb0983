/*
 * Immutable holder for one nullable string value.
 */
package com.fenmevia.belribex.entity

data class DetectResult (@JvmField val isExist: String?)

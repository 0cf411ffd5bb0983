/*
 * Holds five nullable strings for level, growth value, sign-in days and gains.
 */
package com.fenmevia.belribex.entity

data class SignInResult(val level: String?, val growthValue: String?, val signinDays: String?, val nextLevelNeedValue: String?, val gainValue: String?)

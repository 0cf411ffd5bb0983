/*
 * API callback for the given response type that ignores successful results.
 */
package com.fenmevia.belribex.fragment

import com.fenmevia.belribex.net.ApiCallback
import java.lang.reflect.Type

class EmptyJsonCallback(type: Type) : ApiCallback<Any>(type) {
    override fun onSuccess(o: Any) {}
}

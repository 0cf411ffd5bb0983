// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout fb.
package kotlinx.android.synthetic.main.fb

import com.fenmevia.belribex.R

val android.support.v4.app.Fragment.cl_layout: android.view.View get() = view!!.findViewById<android.view.View>(R.id.cl_layout)!!
val android.support.v4.app.Fragment.iv_clean: android.widget.ImageView get() = view!!.findViewById<android.widget.ImageView>(R.id.iv_clean)!!
val android.support.v4.app.Fragment.rv_history: android.support.v7.widget.RecyclerView get() = view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.rv_history)!!
val android.support.v4.app.Fragment.rv_tag: android.support.v7.widget.RecyclerView get() = view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.rv_tag)!!
val android.support.v4.app.Fragment.textView10: android.widget.TextView get() = view!!.findViewById<android.widget.TextView>(R.id.textView10)!!
val android.support.v4.app.Fragment.view5: android.view.View get() = view!!.findViewById<android.view.View>(R.id.view5)!!

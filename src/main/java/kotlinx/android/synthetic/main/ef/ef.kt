// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout ef.
package kotlinx.android.synthetic.main.ef

import com.fenmevia.belribex.R

val android.support.v4.app.Fragment.iv_fork: android.widget.ImageView get() = view!!.findViewById<android.widget.ImageView>(R.id.iv_fork)!!
val android.support.v4.app.Fragment.refresh_layout: com.belribex.commons.refresh.RefreshLayout get() = view!!.findViewById<com.belribex.commons.refresh.RefreshLayout>(R.id.refresh_layout)!!
val android.support.v4.app.Fragment.rv_fork: android.support.v7.widget.RecyclerView get() = view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.rv_fork)!!

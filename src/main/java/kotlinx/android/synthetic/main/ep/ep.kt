// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout ep.
package kotlinx.android.synthetic.main.ep

import com.fenmevia.belribex.R

val android.support.v4.app.Fragment.recyclerView: android.support.v7.widget.RecyclerView get() = view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!
val android.support.v4.app.Fragment.refreshLayout: com.belribex.commons.refresh.RefreshLayout get() = view!!.findViewById<com.belribex.commons.refresh.RefreshLayout>(R.id.refreshLayout)!!

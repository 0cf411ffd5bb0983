// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout fragment_search_list.
package kotlinx.android.synthetic.main.fragment_search_list

import com.fenmevia.belribex.R

val android.support.v4.app.Fragment.empty_tip: android.widget.TextView get() = view!!.findViewById<android.widget.TextView>(R.id.empty_tip)!!
val android.support.v4.app.Fragment.recyclerView: android.support.v7.widget.RecyclerView get() = view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!
val android.support.v4.app.Fragment.refreshLayout: com.belribex.commons.refresh.RefreshLayout get() = view!!.findViewById<com.belribex.commons.refresh.RefreshLayout>(R.id.refreshLayout)!!

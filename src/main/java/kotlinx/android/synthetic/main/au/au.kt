// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout au.
package kotlinx.android.synthetic.main.au

import com.fenmevia.belribex.R

val android.app.Activity.layoutToolBar: android.view.View get() = findViewById<android.view.View>(R.id.layoutToolBar)!!
val android.app.Activity.recyclerView: android.support.v7.widget.RecyclerView get() = findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!
val android.app.Activity.refreshLayout: com.belribex.commons.refresh.RefreshLayout get() = findViewById<com.belribex.commons.refresh.RefreshLayout>(R.id.refreshLayout)!!

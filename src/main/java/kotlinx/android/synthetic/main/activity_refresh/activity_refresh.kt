// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout activity_refresh.
package kotlinx.android.synthetic.main.activity_refresh

import com.fenmevia.belribex.R

val android.app.Activity.recyclerView: android.support.v7.widget.RecyclerView get() = findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!
val android.app.Activity.refreshLayout: com.belribex.commons.refresh.RefreshLayout get() = findViewById<com.belribex.commons.refresh.RefreshLayout>(R.id.refreshLayout)!!

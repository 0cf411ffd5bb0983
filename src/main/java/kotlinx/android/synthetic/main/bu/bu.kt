// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout bu.
package kotlinx.android.synthetic.main.bu

import com.fenmevia.belribex.R

val android.app.Activity.layoutToolBar: android.view.View get() = findViewById<android.view.View>(R.id.layoutToolBar)!!
val android.app.Activity.refreshLayout: com.belribex.commons.refresh.RefreshLayout get() = findViewById<com.belribex.commons.refresh.RefreshLayout>(R.id.refreshLayout)!!
val android.app.Activity.rvVoteWork: android.support.v7.widget.RecyclerView get() = findViewById<android.support.v7.widget.RecyclerView>(R.id.rvVoteWork)!!
val android.app.Activity.tvHint: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvHint)!!

// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout bq.
package kotlinx.android.synthetic.main.bq

import com.fenmevia.belribex.R

val android.app.Activity.ivJoin: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivJoin)!!
val android.app.Activity.layoutToolBar: android.view.View get() = findViewById<android.view.View>(R.id.layoutToolBar)!!
val android.app.Activity.refreshLayout: com.belribex.commons.refresh.RefreshLayout get() = findViewById<com.belribex.commons.refresh.RefreshLayout>(R.id.refreshLayout)!!
val android.app.Activity.rvTopicWork: android.support.v7.widget.RecyclerView get() = findViewById<android.support.v7.widget.RecyclerView>(R.id.rvTopicWork)!!

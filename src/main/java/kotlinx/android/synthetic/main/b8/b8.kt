// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout b8.
package kotlinx.android.synthetic.main.b8

import com.fenmevia.belribex.R

val android.app.Activity.layoutToolBar: android.view.View get() = findViewById<android.view.View>(R.id.layoutToolBar)!!
val android.app.Activity.rvRecommendUser: android.support.v7.widget.RecyclerView get() = findViewById<android.support.v7.widget.RecyclerView>(R.id.rvRecommendUser)!!
val android.app.Activity.tvFinish: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvFinish)!!

// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout bv.
package kotlinx.android.synthetic.main.bv

import com.fenmevia.belribex.R

val android.app.Activity.layoutToolBar: android.view.View get() = findViewById<android.view.View>(R.id.layoutToolBar)!!
val android.app.Activity.recyclerView: android.support.v7.widget.RecyclerView get() = findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!
val android.app.Activity.tvVote: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvVote)!!

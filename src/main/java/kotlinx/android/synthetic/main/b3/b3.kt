// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout b3.
package kotlinx.android.synthetic.main.b3

import com.fenmevia.belribex.R

val android.app.Activity.edtDesc: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.edtDesc)!!
val android.app.Activity.fragment_container: android.widget.FrameLayout get() = findViewById<android.widget.FrameLayout>(R.id.fragment_container)!!
val android.app.Activity.iv_back: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_back)!!
val android.app.Activity.recyclerView: android.support.v7.widget.RecyclerView get() = findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!
val android.app.Activity.rootView: android.view.View get() = findViewById<android.view.View>(R.id.rootView)!!
val android.app.Activity.rv_tag: android.support.v7.widget.RecyclerView get() = findViewById<android.support.v7.widget.RecyclerView>(R.id.rv_tag)!!
val android.app.Activity.tvPost: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvPost)!!
val android.app.Activity.tv_save: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_save)!!
val android.app.Activity.viewDivider: android.view.View get() = findViewById<android.view.View>(R.id.viewDivider)!!

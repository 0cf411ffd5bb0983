// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout aq.
package kotlinx.android.synthetic.main.aq

import com.fenmevia.belribex.R

val android.app.Activity.layoutToolBar: android.view.View get() = findViewById<android.view.View>(R.id.layoutToolBar)!!

// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout an.
package kotlinx.android.synthetic.main.an

import com.fenmevia.belribex.R

val android.app.Activity.layoutRoot: android.view.View get() = findViewById<android.view.View>(R.id.layoutRoot)!!

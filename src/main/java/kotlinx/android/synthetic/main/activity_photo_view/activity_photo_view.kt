// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout activity_photo_view.
package kotlinx.android.synthetic.main.activity_photo_view

import com.fenmevia.belribex.R

val android.app.Activity.bgImageView: com.fenmevia.belribex.widget.BgImageView get() = findViewById<com.fenmevia.belribex.widget.BgImageView>(R.id.bgImageView)!!

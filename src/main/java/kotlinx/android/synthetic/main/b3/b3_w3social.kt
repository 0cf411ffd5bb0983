// Stands in for the Kotlin Android Extensions accessor of the ViewStub in layout b3: null once the
// stub has been inflated and left the layout.
package kotlinx.android.synthetic.main.b3

import com.fenmevia.belribex.R

val android.app.Activity.viewStub: android.view.ViewStub? get() = findViewById<android.view.ViewStub>(R.id.viewStub)

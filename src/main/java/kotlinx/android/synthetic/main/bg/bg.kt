// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout bg.
package kotlinx.android.synthetic.main.bg

import com.fenmevia.belribex.R

val android.app.Activity.edtCodeHotArea: android.view.View get() = findViewById<android.view.View>(R.id.edtCodeHotArea)!!
val android.app.Activity.edtPassword: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.edtPassword)!!
val android.app.Activity.edtPasswordHotArea: android.view.View get() = findViewById<android.view.View>(R.id.edtPasswordHotArea)!!
val android.app.Activity.ivBack: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivBack)!!
val android.app.Activity.ivFinish: com.fenmevia.belribex.widget.LoadingView get() = findViewById<com.fenmevia.belribex.widget.LoadingView>(R.id.ivFinish)!!
val android.app.Activity.passwordView: com.fenmevia.belribex.widget.PasswordView get() = findViewById<com.fenmevia.belribex.widget.PasswordView>(R.id.passwordView)!!
val android.app.Activity.rootLayout: android.view.View get() = findViewById<android.view.View>(R.id.rootLayout)!!
val android.app.Activity.tvCounter: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvCounter)!!
val android.app.Activity.tvPasswordHint: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvPasswordHint)!!

// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout am.
package kotlinx.android.synthetic.main.am

import com.fenmevia.belribex.R

val android.app.Activity.ivTabContact: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivTabContact)!!
val android.app.Activity.ivTabQQ: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivTabQQ)!!
val android.app.Activity.ivTabSina: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivTabSina)!!
val android.app.Activity.ivTabWechat: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivTabWechat)!!
val android.app.Activity.layoutToolBar: android.view.View get() = findViewById<android.view.View>(R.id.layoutToolBar)!!
val android.app.Activity.tabLayout: com.flyco.tablayout.SlidingTabLayout get() = findViewById<com.flyco.tablayout.SlidingTabLayout>(R.id.tabLayout)!!
val android.app.Activity.vpFindFriend: android.support.v4.view.ViewPager get() = findViewById<android.support.v4.view.ViewPager>(R.id.vpFindFriend)!!

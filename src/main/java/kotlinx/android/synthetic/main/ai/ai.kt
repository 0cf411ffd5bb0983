// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout ai.
package kotlinx.android.synthetic.main.ai

import com.fenmevia.belribex.R

val android.app.Activity.layoutToolBar: android.view.View get() = findViewById<android.view.View>(R.id.layoutToolBar)!!
val android.app.Activity.tabLayout: com.flyco.tablayout.SlidingTabLayout get() = findViewById<com.flyco.tablayout.SlidingTabLayout>(R.id.tabLayout)!!
val android.app.Activity.vpFragment: android.support.v4.view.ViewPager get() = findViewById<android.support.v4.view.ViewPager>(R.id.vpFragment)!!

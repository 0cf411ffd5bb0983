// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout bd.
package kotlinx.android.synthetic.main.bd

import com.fenmevia.belribex.R

val android.app.Activity.edtSearch: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.edtSearch)!!
val android.app.Activity.ivCancel: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivCancel)!!
val android.app.Activity.ivSearchClear: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivSearchClear)!!
val android.app.Activity.rvQuickSearch: android.support.v7.widget.RecyclerView get() = findViewById<android.support.v7.widget.RecyclerView>(R.id.rvQuickSearch)!!
val android.app.Activity.tabLayout: com.flyco.tablayout.SlidingTabLayout get() = findViewById<com.flyco.tablayout.SlidingTabLayout>(R.id.tabLayout)!!
val android.app.Activity.viewEditBg: android.view.View get() = findViewById<android.view.View>(R.id.viewEditBg)!!
val android.app.Activity.vpSearch: android.support.v4.view.ViewPager get() = findViewById<android.support.v4.view.ViewPager>(R.id.vpSearch)!!

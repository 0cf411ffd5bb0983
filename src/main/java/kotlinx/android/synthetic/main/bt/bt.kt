// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout bt.
package kotlinx.android.synthetic.main.bt

import com.fenmevia.belribex.R

val android.app.Activity.iv_cancel: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_cancel)!!
val android.app.Activity.iv_vip_banner: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_vip_banner)!!
val android.app.Activity.rv_list: android.support.v7.widget.RecyclerView get() = findViewById<android.support.v7.widget.RecyclerView>(R.id.rv_list)!!
val android.app.Activity.rv_select: android.support.v7.widget.RecyclerView get() = findViewById<android.support.v7.widget.RecyclerView>(R.id.rv_select)!!
val android.app.Activity.vpBanner: android.support.v4.view.ViewPager get() = findViewById<android.support.v4.view.ViewPager>(R.id.vpBanner)!!

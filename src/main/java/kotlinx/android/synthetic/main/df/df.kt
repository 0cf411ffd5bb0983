// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors of layout df.
package kotlinx.android.synthetic.main.df

import com.fenmevia.belribex.R

val android.support.v4.app.Fragment.edtComment: android.widget.EditText get() = view!!.findViewById<android.widget.EditText>(R.id.edtComment)!!
val android.support.v4.app.Fragment.indicator: me.relex.circleindicator.CircleIndicator get() = view!!.findViewById<me.relex.circleindicator.CircleIndicator>(R.id.indicator)!!
val android.support.v4.app.Fragment.ivMention: android.widget.ImageView get() = view!!.findViewById<android.widget.ImageView>(R.id.ivMention)!!
val android.support.v4.app.Fragment.ivSwitchInput: android.widget.ImageView get() = view!!.findViewById<android.widget.ImageView>(R.id.ivSwitchInput)!!
val android.support.v4.app.Fragment.layoutAuthorInfo: android.view.View get() = view!!.findViewById<android.view.View>(R.id.layoutAuthorInfo)!!
val android.support.v4.app.Fragment.recyclerView: android.support.v7.widget.RecyclerView get() = view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!
val android.support.v4.app.Fragment.refreshLayout: com.belribex.commons.refresh.RefreshLayout get() = view!!.findViewById<com.belribex.commons.refresh.RefreshLayout>(R.id.refreshLayout)!!
val android.support.v4.app.Fragment.viewTouchArea: android.view.View get() = view!!.findViewById<android.view.View>(R.id.viewTouchArea)!!
val android.support.v4.app.Fragment.vpEmoji: android.support.v4.view.ViewPager get() = view!!.findViewById<android.support.v4.view.ViewPager>(R.id.vpEmoji)!!

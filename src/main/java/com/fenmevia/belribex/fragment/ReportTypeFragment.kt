/*
 * Lists the report types for the report sheet and routes a tap on one of them. The entries come
 * from the lazily built list shown through a SectionTitleAdapter; the first entry is a title and
 * the last one cancels. Types 1 to 3 are submitted to the host ReportSheetActivity at once with no
 * text or image. Other types are stored in the host's reportType, and the host pager moves to page
 * 1.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ReportSheetActivity
import com.fenmevia.belribex.ResourceIds.ViewIds
import com.fenmevia.belribex.adapter.SectionTitleAdapter
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.widget.NoScrollViewPager
import com.belribex.commons.adapter.BaseRecyclerAdapter

class ReportTypeFragment : BaseFragment() {
    /**
     * Built once per fragment instance; an entry's index here is the position the click handler
     * checks.
     */
    private val list by lazy {
        val list = ArrayList<String>()
        list.add("请选择举报类型")
        list.add("虚假广告")
        list.add("色情低俗")
        list.add("政治敏感")
        list.add("人身攻击")
        list.add("盗图/抄袭")
        list.add("其他")
        list.add("取消")
        list
    }

    override fun initView() {
        val rvList=getView()!!.findViewById<RecyclerView>(ViewIds.rv_list)
        rvList.layoutManager = LinearLayoutManager(requireContext())
        val adapter=SectionTitleAdapter(requireContext())
        adapter.setItems(list, false)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                // the last entry cancels, the first one is only a title
                if (position == adapter.itemCount - 1) {
                    finishActivity()
                } else if (position != 0) {
                    val parent = activity as ReportSheetActivity
                    when(position){
                        // Example: tapping position 2 calls submitReport("2", "", "") without
                        // leaving this page.
                        1,2,3 -> parent.submitReport(position.toString(), "","")
                        else -> {
                            // The stored type is what ReportContentFragment later sends as a
                            // string, e.g. position 5 is submitted as "5".
                            parent.reportType = position
                            val viewPager = parent.findViewById<NoScrollViewPager>(ViewIds.vp_fragment)
                            viewPager.currentItem = 1
                        }
                    }
                }
            }

        })
        rvList.adapter=adapter
    }

    override fun onViewClick(view: View) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.f3, container, false)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewClick(view)
        // initView runs only after the view exists, since it reads rv_list through getView()!!.
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

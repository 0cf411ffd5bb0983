/*
 * Shows a VIP offer page: a pager of banner images with indicator dots above a vertical list of
 * purchasable bundles, both filled from one GET to "user/vipPageBanner". initView must run before
 * initData, because the request callback casts the adapters that initView installs on rv_list and
 * rv_select. applyVipInfo preloads one or two banner images through Glide and only then wires the
 * pager, its indicator and the auto-scroll task, which the handler reposts every 2500 ms. Tapping
 * a bundle either opens login or marks that bundle as the default and passes a copy of the whole
 * list to PaymentActivity, and an EventDispatcher event with error code 0 closes the page.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fenmevia.belribex.adapter.BannerPagerAdapter
import com.fenmevia.belribex.adapter.VipBundleAdapter
import com.fenmevia.belribex.adapter.VipIntroductionPointAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.edit.cache.EventDispatcher
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.ProductInfo
import com.fenmevia.belribex.entity.VipProduct
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.payment.PaymentActivity
import com.fenmevia.belribex.util.AnalyticsHelper
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.UserSession
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.base.BaseActivity.pushVertical
import kotlinx.android.synthetic.main.bt.*

class VipIntroductionActivity : BaseActivity(), EventDispatcher.EventListener {
    // Product list from the most recent successful response; stays null until the request
    // succeeds.
    private var productList: List<VipProduct>? = null // 存储商品列表
    // Set to true only when the response has more than one banner image; every later post and
    // removal of autoScrollTask checks it.
    private var autoScroll = false // 添加自动滚动标志
    // Number of banner images in the last response; computeStartPosition divides by it, so it must
    // be non-zero there.
    private var bannerCount = 0 // 添加计数器
    // Counts Glide preload callbacks, whether success or failure; it is never reset, so it only
    // tracks the first call to loadBannerImages.
    private var loadedCount = 0 // 添加已加载计数器
    private var fromPager: String? = null

    companion object {
        /**
         * Passes the caller's tag as the "FROM_PAGER" extra, which initData reads for analytics;
         * the pushVertical call here is paired with the one in finish.
         */
        fun start(activity: Activity, from: String) {
            val intent = Intent(activity, VipIntroductionActivity::class.java)
            intent.putExtra("FROM_PAGER", from)
            activity.startActivity(intent)
            pushVertical(activity,true)
        }
    }

    // Created with no Looper argument, so it posts to the looper of the thread that builds the
    // activity.
    val handler = Handler()

    private val autoScrollDelay = 2500L // 设置自动滚动延迟时间为2500毫秒

    // Each run moves the pager and then reposts itself, so it stays a 2500 ms loop until
    // autoScroll is false or the callback is removed.
    private val autoScrollTask = object : Runnable {
        override fun run() {
            if (autoScroll) {
                // Once the position reaches 500 it jumps back to startPosition instead of moving
                // forward, unless startPosition is itself 500.
                if (currentPosition == 500 && startPosition != 500) {
                    currentPosition = startPosition
                    vpBanner.currentItem = currentPosition
                }else{
                    vpBanner.currentItem = currentPosition + 1
                }
                handler.postDelayed(this, autoScrollDelay)
            }
        }
    }

    // Virtual pager index; onPageSelected updates it so that auto-scroll continues from the page
    // the user swiped to.
    var currentPosition = 0 // 添加一个变量来跟踪当前位置
    // Reset to 250 × bannerCount once the banners load, for example 750 for three images.
    var startPosition = 100 // 添加一个变量来跟踪起始位置；

    // Any non-null action with error code 0 closes the page; cutId is not read.
    override fun onEvent(
        action: String?,
        cutId: String?,
        errorCode: Int
    ) {
        action?.let {
            if (errorCode==0){
                finish()
            }
        }
    }

    // Stops the loop while the page is not visible.
    override fun onPause() {
        super.onPause()
        if (autoScroll) {
            handler.removeCallbacks(autoScrollTask)
        }
    }

    override fun onResume() {
        super.onResume()
        if (autoScroll) {
            // Removing the task before posting it keeps a resume from queueing a second copy of
            // the loop.
            handler.removeCallbacks(autoScrollTask)
            handler.postDelayed(autoScrollTask, autoScrollDelay)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bt)
        StatusBarHelper.makeStatusBarTranslucent(this)
        StatusBarHelper.applyStatusBarTopMargin(iv_cancel)
        initView()
        initData()
    }


    override fun finish() {
        super.finish()
        pushVertical(this, false)
    }

    // Sets up the adapters before initData's request so that the response handler can cast
    // rv_list.adapter and rv_select.adapter.
    override fun initView() {
        val vipListAdapter: VipBundleAdapter
        vipListAdapter = VipBundleAdapter(this)
        vipListAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (!UserSession
                        .isLoggedIn(this@VipIntroductionActivity)
                ) {
                    LoginActivity.Launcher.start(this@VipIntroductionActivity)
                } else {

                    // Clears every flag first, so only the tapped bundle is marked as the default
                    // in the list sent to payment.
                    for (vipProduct in vipListAdapter.items) {
                        vipProduct.isDefault = false
                    }
                    val product = vipListAdapter.items[position]
                    product.isDefault = true

                    if(!TextUtils.isEmpty(fromPager)){
                        AnalyticsHelper.trackVipBuyClick(this@VipIntroductionActivity,fromPager,vipListAdapter.items[position].title)
                    }

                    // Sends a fresh ArrayList copy of the adapter items, with the isDefault flags
                    // just set.
                    PaymentActivity.start(this@VipIntroductionActivity,"VipIntroductionActivity",
                        fromPager,
                        java.util.ArrayList<VipProduct>(vipListAdapter.items)
                    )
                }
            }
        })

        rv_list.itemAnimator = null
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = vipListAdapter

        rv_select.itemAnimator = null
        rv_select.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_select.adapter = VipIntroductionPointAdapter(this)

        iv_cancel.setOnClickListener {
            finish()
        }
    }


    // Fetches the banner images and products; the callback ignores the result if the activity is
    // finishing or destroyed, or if the result is null.
    private fun onVipValidated() {

        val getRequest = ApiRequests.newGetRequest(
            this@VipIntroductionActivity,
            "user/vipPageBanner"
        )
        getRequest.tag(this).execute(
        object :
            ApiCallback<ApiResult<ProductInfo>>(ProductInfo::class.java, this@VipIntroductionActivity) {
            override fun onSuccess(result: ApiResult<ProductInfo>?) {
                if (!this@VipIntroductionActivity.isFinishing && !this@VipIntroductionActivity.isDestroyed
                    && result != null) {
                    // Runs before the product check, so the banner still appears when the product
                    // list is empty.
                    applyVipInfo(result.data);

                    productList = result.data?.productList
                    if (productList != null && !productList!!.isEmpty()) {
                        val productList: List<VipProduct>? = result.data?.productList
                        var pos = 0
                        val adapter: VipBundleAdapter =
                            rv_list.adapter as VipBundleAdapter
                        // Selects the first product whose limited_time is non-empty; if none has
                        // one, selectedPosition keeps the adapter's existing value.
                        for (product in productList!!) {
                            if (!TextUtils.isEmpty(product.limited_time)) {
                                adapter.selectedPosition = pos
                                break
                            }
                            pos++
                        }
                        // Adds a 12dp bottom margin to the list only when the selected bundle is
                        // the first one.
                        if(adapter.selectedPosition==0){
                            val layoutParams = rv_list.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.bottomMargin = DensityUtil.dpToPx(this@VipIntroductionActivity,12f);
                        }
                        adapter.setItems(this@VipIntroductionActivity.productList, true)
                    } else {
                        // Shown when the product list is null or empty; the bundle list is then
                        // left unchanged.
                        Toast.makeText(this@VipIntroductionActivity, R.string.mh, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    // Needs bannerCount > 0, which applyVipInfo guarantees. 500 × n / 2 equals 250 × n, which is
    // already a multiple of n, so the result maps to image 0: two images give 500, four give 1000.
    private fun computeStartPosition(): Int {
        val start = 500 * bannerCount / 2
        return if (start % bannerCount != 0) start + bannerCount - start % bannerCount else start
    }

    private fun loadBannerImages(prodImageList:List<ProductInfo.Image>,callback:()->Unit) {
        // Preloads only the first image, or the first two when there are at least two; for
        // example, max is 0 for one image and 1 for five.
        val max = if (bannerCount >= 2) 1 else bannerCount - 1
        for (i in 0..max) {
            val fi: Int = max
            GlideApp.with(this).load(prodImageList[i].url)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return onImageReady()
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return onImageReady()
                    }

                    private fun onImageReady(): Boolean {
                        // 所有预加载的图片都回调后才显示轮播
                        if (fi == loadedCount) {
                            callback()
                            iv_vip_banner.visibility = View.GONE
                            vpBanner.visibility = View.VISIBLE
                            rv_select.visibility = View.VISIBLE
                        }
                        loadedCount++
                        return false
                    }

                }).preload()
        }
    }

    // Returns without showing the pager when there are no images, so iv_vip_banner stays visible.
    private  fun applyVipInfo(info: ProductInfo) {
        val prodImageList = info.images
        bannerCount = prodImageList.size;
        if (bannerCount == 0) {
            return
        }
        autoScroll = bannerCount > 1
        loadBannerImages(prodImageList){
            val imageList = ArrayList<String>()
            if (prodImageList != null) {
                for (productImage in prodImageList) {
                    imageList.add(productImage.url)
                }
            }
            val adapter = BannerPagerAdapter(imageList)
            vpBanner.adapter = adapter
            // Setting startPosition to 500 or more keeps autoScrollTask from jumping back at 500,
            // except when there are exactly two images.
            startPosition = computeStartPosition()
            vpBanner.currentItem =  startPosition
            currentPosition = startPosition
            val adapter2: VipIntroductionPointAdapter =
                rv_select.adapter as VipIntroductionPointAdapter
            adapter2.setItems(imageList, true)
            vpBanner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    i: Int,
                    v: Float,
                    i1: Int
                ) {
                }

                override fun onPageSelected(i: Int) {
                    // Reduces the virtual index to an image index, for example page 751 with three
                    // images gives dot 1.
                    val newPos = i % imageList.size
                    currentPosition = i
                    val adapter: VipIntroductionPointAdapter =
                        rv_select.adapter as VipIntroductionPointAdapter
                    // Refreshes both the old dot and the new dot before selectedPosition moves, so
                    // the old one redraws as unselected.
                    adapter.notifyItemChanged(adapter.selectedPosition)
                    adapter.notifyItemChanged(newPos)
                    adapter.selectedPosition = newPos
                }

                override fun onPageScrollStateChanged(i: Int) {}
            })
            // 添加触摸事件监听器
            if (autoScroll) {
                vpBanner.setOnTouchListener(object :
                    View.OnTouchListener {
                    override fun onTouch(
                        v: View,
                        event: MotionEvent
                    ): Boolean {
                        // Any touch pauses the loop, and lifting the finger restarts it after the
                        // full 2500 ms delay.
                        when (event.action) {
                            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE ->
                                // 触摸时停止自动轮播
                                handler.removeCallbacks(autoScrollTask)
                            MotionEvent.ACTION_UP ->                                 // 触摸结束后延迟重新开始自动轮播
                                handler.postDelayed(autoScrollTask, autoScrollDelay)
                        }
                        // Returning false leaves the event to the ViewPager, so swiping still
                        // works.
                        return false
                    }
                })
            }
            // 初始化自动轮播
            if (autoScroll) {
                // Starts the first tick only once the pager, its adapter and startPosition have
                // been set.
                handler.postDelayed(autoScrollTask, autoScrollDelay)
            }

        }
    }

    override fun initData() {
        // Sends the request before fromPager is read; fromPager is only needed later, in the
        // bundle click handler.
        onVipValidated()
        fromPager = intent.getStringExtra("FROM_PAGER")
        if (!TextUtils.isEmpty(fromPager)) {
            AnalyticsHelper.trackVipIntro(this, fromPager)
        }
        AnalyticsHelper.trackVipIntroUnpaidView(this)
        // Registers this activity for onEvent; onDestroy removes it.
        EventDispatcher.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventDispatcher.removeListener(this)
    }
}

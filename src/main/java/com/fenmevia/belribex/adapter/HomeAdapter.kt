/*
 * Feeds a grid RecyclerView with four row kinds: a header, single work tiles, stacked pairs of
 * works, and paged banners. It picks a layout per position and sizes every cell from the screen
 * width. Position 0 is always the header, which hosts a flexbox list of topic tags and a
 * horizontal list of recommendations. Those adapters are built lazily and filled from lists cached
 * here. Banner cells keep their page and direction in bannerStates, keyed by adapter position, and
 * one BannerHandler steps each visible banner every five seconds. setBannerItems must run before
 * any banner binds, and clicks leave through HomeListener.
 */
package com.fenmevia.belribex.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.fenmevia.belribex.R
import com.fenmevia.belribex.RouterActivity
import com.fenmevia.belribex.WebActivity
import com.fenmevia.belribex.entity.BannerListItem
import com.fenmevia.belribex.entity.DoubleItem
import com.fenmevia.belribex.entity.ListItem
import com.fenmevia.belribex.entity.RecBean
import com.fenmevia.belribex.entity.Topic
import com.fenmevia.belribex.entity.WorkParcelItem
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.loadUrlFitCenter
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.GridArranger
import com.fenmevia.belribex.util.GridSpacingDecoration
import com.fenmevia.belribex.util.MarkerTwo
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.roundedcornerwidget.RoundedImageView
import java.lang.ref.WeakReference

/**
 * mContext must be an Activity for banner clicks to work, because the click handler casts it with
 * as Activity.
 */
class HomeAdapter(val mContext: Context) : BaseRecyclerAdapter<ListItem>(mContext) {

    companion object {
        /**
         * These four codes pair with the layouts listed in getViewTypes and are returned by
         * resolveViewType.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_WORK = 1
        private const val TYPE_PAIR = 2
        private const val TYPE_BANNER = 3
        /**
         * These are message codes read by BannerHandler.handleMessage; they are declared var, so
         * reassigning them changes which messages start or stop the loop.
         */
        var MSG_START = 100
        var MSG_STOP = 200

    }
    /**
     * This must be set from outside for banners to autoplay; when it is null the loop task returns
     * without reposting itself, so the loop ends.
     */
    var gridLayoutManager: GridLayoutManager?=null
    var workOpener: MarkerTwo? =null
    private var topicAdapter:TopicTagAdapter?=null
    /**
     * This cached copy lets setupHeader seed a topic adapter that is created after setTopicList
     * has already run.
     */
    private var topicList:ArrayList<Topic>?=null
    private var recAdapter:ImageAdapter?=null
    private var recList:ArrayList<RecBean>?=null
    /**
     * Replaced in init by the display width in pixels; all cell sizes are fractions of it.
     */
    private var screenWidth=1

    private val initialDelay=100
    /**
     * Created by the first bindBanner call and reused by every later banner bind.
     */
    var bannerHandler: BannerHandler?=null
    var listener:HomeListener?=null


    /**
     * Used by setBannerItems and by addItems to arrange incoming works into getItems().
     */
    var listHelper= GridArranger()
    var autoPlay=false

    interface HomeListener {
        fun onWorkClick(position:Int)
        /**
         * The type is 1 for the top image of a pair and 2 for the bottom image.
         */
        fun onPairClick(position:Int,type:Int)
        fun onTopicClick(topicBean:Topic)
        fun onRecClick(recBean:RecBean)
    }

    init {
        // The width is read once at construction, so cells keep these sizes until a new adapter is
        // made.
        screenWidth=mContext.resources.displayMetrics.widthPixels
    }

    /**
     * This stays null until setBannerItems runs; bindBanner dereferences it with !!, so binding a
     * banner before then throws.
     */
    private var bannerStates:HashMap<Int,BannerState>?=null //key position,value state
    /**
     * Holds the last selected page of one banner and the autoplay direction; equality and hash use
     * both fields.
     */
    class BannerState{
        var position=0
        var direction=0 //0 forward, 1 backward
        override fun equals(other: Any?): Boolean {
            if (this===other)return true
            if (other !is BannerState) return false
            if (position != other.position) return false
            if (direction != other.direction) return false
            return true
        }

        override fun hashCode(): Int {
            var result = position
            result = 31 * result + direction
            return result
        }

        override fun toString(): String {
            return "BannerPlay(position=$position, direction=$direction)"
        }

    }

    /**
     * Replaces the state map with an empty one, so every saved banner page is forgotten. After
     * that the banner list goes to listHelper, which is reset.
     */
    fun setBannerItems(bannerItemList:ArrayList<BannerListItem>)
    {
        bannerStates=HashMap()
        listHelper.setSpacers(bannerItemList)
        listHelper.reset()
    }

    /**
     * The list is copied rather than kept, and a topic adapter that already exists gets the new
     * tags at once.
     */
    fun setTopicList(tagList: ArrayList<Topic>){
        if (topicList==null)
            topicList= arrayListOf()
        topicList?.clear()
        topicList?.addAll(tagList)
        topicAdapter?.setItems(tagList,true)
    }

    /**
     * Same pattern as setTopicList: the cached copy seeds a recommendation adapter made later, and
     * an existing adapter is updated now.
     */
    fun setRecList(recList:ArrayList<RecBean>){
        if (this.recList==null)
            this.recList= arrayListOf()
        this.recList?.clear()
        this.recList?.addAll(recList)
        recAdapter?.setItems(recList,true)
    }


    /**
     * Routes each bind by the type from resolveViewType. Each bind method checks the item class
     * again and returns silently on null or a mismatched item.
     */
    private fun bindByType(position: Int, convertView: View, viewType: Int, item: ListItem?) {
        if (viewType==TYPE_HEADER)
        {
            setupHeader(convertView)
        }else if(viewType==TYPE_WORK)
        {
            bindWork(position,convertView,item)
            if (item!=null&& item is WorkParcelItem)
            {
                if (item.workBean!=null&&workOpener!=null)
                {
                    item.workBean
                }

            }
        }else if (viewType==TYPE_PAIR)
        {
            bindPair(position,convertView,item)
            if (item!=null&& item is DoubleItem)
            {
                if (item.topItem!=null)
                {
                    if (item.topItem.workBean!=null&&workOpener!=null)
                    {
                        item.topItem.workBean
                    }
                }
                if (item.bottomItem!=null)
                {
                    if (item.bottomItem.workBean!=null&&workOpener!=null)
                    {
                        item.bottomItem.workBean
                    }
                }
            }
        }else if (viewType==TYPE_BANNER)
        {
            bindBanner(position,convertView,item)
        }

    }
    /**
     * Saves the selected page into a banner's state and flips the direction at either end, so
     * autoplay goes back and forth. With 3 pages, selecting page 2 sets direction 1 and selecting
     * page 0 sets 0. Page 1 keeps the current direction, and a null state records nothing.
     */
    class BannerPageListener(private val state:BannerState?,private val adapter: ViewPagerAdapter) : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageSelected(position: Int) {
            if (state!=null)
            {
                state.position=position
                if (position==adapter.viewList.size-1)
                {
                    state.direction=1
                }else if (position==0)
                {
                    state.direction=0
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

    }
    /**
     * Holds the adapter through a WeakReference so the queued loop task does not keep it
     * reachable. The Handler binds to the looper of the thread that builds it, which is the bind
     * thread.
     */
    class BannerHandler(adapter:HomeAdapter):Handler()
    {
        private var ownerRef:WeakReference<HomeAdapter> = WeakReference(adapter)
        val delayMs=5000

        /**
         * For each visible position that has a state, it reads the pager's current item, not the
         * saved position, and forces the direction at the ends. With 4 pages and current item 3,
         * the direction becomes 1 and it moves to 2. If the adapter, manager or state map is gone,
         * it returns without reposting.
         */
        private val loopTask=object :Runnable{
            override fun run() {
                val owner=ownerRef.get()?:return
                val manager=owner.gridLayoutManager?:return
                val states=owner.bannerStates?:return
                val first=manager.findFirstVisibleItemPosition()
                // Adding 1 makes the exclusive range include the last visible row. With no visible
                // rows both finders give -1, so only -1 is tested, and it is never a key.
                val last=manager.findLastVisibleItemPosition()+1
                for(position in first until last)
                {
                    if(states.containsKey(position))
                    {
                        val state=states[position]
                        val view=manager.findViewByPosition(position)
                        // This assumes every position in the state map still holds a banner view
                        // with this pager id.
                        val pager=view.findViewById<ViewPager>(R.id.a8q)
                        val adapter=pager.adapter
                        var direction = state!!.direction
                        val index = pager.currentItem
                        // This skips a pager with no pages, where index 0 is not below a count of
                        // 0.
                        if (index>= adapter.count)continue
                        if (index==adapter.count-1)
                            direction=1
                        else if (index==0)
                            direction=0
                        val next=if (direction==0) index + 1 else index - 1
                        // With a single page, index 0 equals count-1, so the direction is 1 and
                        // next is -1. Nothing moves.
                        if (next in 0 until adapter.count) {
                            pager.setCurrentItem(next, true)
                        }
                    }
                }
                // Reposting from inside run keeps the loop going every delayMs until MSG_STOP
                // removes it.
                postDelayed(this,delayMs.toLong())
            }

        }

        /**
         * MSG_START schedules the first step after delayMs, not at once, and MSG_STOP drops any
         * pending step.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what)
            {
                MSG_START->{
                    postDelayed(loopTask,delayMs.toLong())
                }
                MSG_STOP->
                {
                    removeCallbacks(loopTask)
                }
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindBanner(position: Int, v: View, item: ListItem?) {
        if (item==null||item !is BannerListItem)
            return
        val units= DensityUtil.dpToPx(mContext,8f) / 6f
        val widthSpace=(screenWidth shl 1)/3f
        val totalWidth=widthSpace+units*2
        val frameBg = ViewFinder.findOrCacheView(v, R.id.qj) as FrameLayout
        val param = frameBg.layoutParams as GridLayoutManager.LayoutParams
        val pager= ViewFinder.findOrCacheView(v, R.id.a8q) as ViewPager

        param.width=widthSpace.toInt()
        param.height=totalWidth.toInt()

        frameBg.layoutParams=param

        val dSize=widthSpace-units
        val dParams =pager.layoutParams as FrameLayout.LayoutParams
        dParams.width=dSize.toInt()
        dParams.height=dSize.toInt()
        val loc=item.location
        // Location 1 puts the pager on the left; any other value puts it on the right.
        dParams.gravity=if(loc==1) Gravity.LEFT else Gravity.RIGHT
        pager.layoutParams=dParams
        // Touching pauses autoplay and releasing resumes it; returning false leaves the pager's
        // own swipe handling in place.
        pager.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when(event.action)
                {
                    MotionEvent.ACTION_DOWN,MotionEvent.ACTION_MOVE->{
                        bannerHandler?.sendEmptyMessage(MSG_STOP)
                    }
                    MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL->{
                        bannerHandler?.sendEmptyMessage(MSG_START)
                    }
                }
                return false
            }

        })
        // Only the first banner bound starts the loop, so later binds do not queue extra start
        // messages here.
        if (bannerHandler==null)
        {
            bannerHandler=BannerHandler(this)
            bannerHandler?.sendEmptyMessage(MSG_START)
        }


        // A new page list and adapter are built on each bind, because a recycled view may have
        // held another banner.
        val list= arrayListOf<View>()
        val adapter=ViewPagerAdapter(list)

        val banners = item.bannerList
        // This removes the listener from a previous bind before the adapter is replaced, so it
        // stops writing into another position's state.
        pager.clearOnPageChangeListeners()
        pager.adapter=adapter
        for(banner in banners)
        {
            val bView = RoundedImageView(mContext)
            bView.setRoundCornerRadius(DensityUtil.dpToPxFloat(mContext,2f))
            bView.loadUrl(banner.image)
            bView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Jump targets with the app's own scheme go to RouterActivity; every other
                    // target opens in WebActivity.
                    if (banner.jumpContent.startsWith("belribex://"))
                    {
                        RouterActivity.launchWithDefaultAdType(mContext as Activity,banner.jumpContent)
                    }else
                    WebActivity.start(mContext as Activity,banner.jumpContent)
                }

            })
            list.add(bView)
        }
        adapter.notifyDataSetChanged()
        // A limit equal to the page count keeps every page attached while the user swipes.
        pager.setOffscreenPageLimit(list.size)
        // The first bind starts at page 0. On a rebind the saved page is restored without
        // animation, after notifyDataSetChanged so that the index exists.
        if (!bannerStates!!.containsKey(position))
            bannerStates!![position]=BannerState()
        else{
            val s=bannerStates!![position]
            if (s!=null)
                pager.setCurrentItem(s.position,false)
        }

        val curr=bannerStates!![position]


        // The listener is attached last, so restoring the page above does not run through it.
        pager.clearOnPageChangeListeners()
        pager.addOnPageChangeListener(BannerPageListener(curr,adapter))
    }

    /**
     * The top item is read without a null check, so a pair must always have one; a missing bottom
     * item clears the lower image and mutes its click. The cell is a third of the screen wide and
     * two units taller than that. Both images are squares two units narrower, with three units
     * between them. At 1080px and 4px units, the cell is 360x368, the images 352 and the gap 12.
     */
    private fun bindPair(position: Int, v: View, item: ListItem?) {
        if (item==null||item !is DoubleItem)
            return
        val units= DensityUtil.dpToPx(mContext,8f) / 6f

        val topW = item.topItem.workBean

        val topImg = ViewFinder.findOrCacheView(v, R.id.n1) as ImageView
        topImg.loadUrlFitCenter(topW.thumb)
        topImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is captured at bind time, so it is only correct until the row is
                // rebound.
                listener?.onPairClick(position,1)
            }

        })
        val bottomImg = ViewFinder.findOrCacheView(v, R.id.mu)as ImageView
        if (item.bottomItem!=null)
        {
            val bottomW = item.bottomItem.workBean
            bottomImg.loadUrlFitCenter(bottomW.thumb)
        }else{
            bottomImg.setImageDrawable(null)
        }

        bottomImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (item.bottomItem!=null)
                    listener?.onPairClick(position,2)
                if (item.bottomItem!=null&&item.bottomItem.workBean!=null&&workOpener!=null)
                {
                    item.bottomItem.workBean
                }
            }

        })

        val widthSpace=screenWidth/3f
        val totalWidth=widthSpace+units*2

        val frameBg = ViewFinder.findOrCacheView<View>(v, R.id.qj)
        val param = frameBg.layoutParams as GridLayoutManager.LayoutParams

        param.width=widthSpace.toInt()
        param.height=totalWidth.toInt()

        frameBg.layoutParams=param




        val dSize=widthSpace-units*2

        val top =topImg.layoutParams as LinearLayout.LayoutParams


        top.width =dSize.toInt()
        top.height =dSize.toInt()


        val bottom =bottomImg.layoutParams as LinearLayout.LayoutParams

        bottom.width =dSize.toInt()
        bottom.height =dSize.toInt()
        bottom.topMargin=units.times(3).toInt()

        // Location 1 aligns both images left; any other value aligns them right.
        val isLeft=item.location==1

        if (isLeft) {
            top.gravity = Gravity.LEFT
            bottom.gravity = Gravity.LEFT
        }else{
            top.gravity = Gravity.RIGHT
            bottom.gravity = Gravity.RIGHT
        }

        topImg.layoutParams=top
        bottomImg.layoutParams=bottom
    }

    /**
     * The cell is a third of the screen wide and one unit taller than that, and the image is a
     * square two units narrower. Location 1 means left, 2 means right, and anything else centres
     * it; a click anywhere on the cell reports the position.
     */
    private fun bindWork(position: Int, v: View, item: ListItem?) {
        if (item==null||item !is WorkParcelItem)
            return
        val units= DensityUtil.dpToPx(mContext,8f) / 6f
        val work =item.workBean
        val frameBg = ViewFinder.findOrCacheView<View>(v, R.id.qj)

        val image = ViewFinder.findOrCacheView(v, R.id.mq)as ImageView

        val widthSpace=screenWidth/3f
        val totalWidth=widthSpace+units

        val param = frameBg.layoutParams as GridLayoutManager.LayoutParams
        param.width=widthSpace.toInt()
        param.height=totalWidth.toInt()

        frameBg.layoutParams=param

        val dSize=widthSpace-units*2
        val dParams =image.layoutParams as FrameLayout.LayoutParams
        dParams.width=dSize.toInt()
        dParams.height=dSize.toInt()
        val loc=item.location
        val gravity= when{
            loc==1->
                Gravity.LEFT
            loc==2->
                Gravity.RIGHT
            else->
                Gravity.CENTER_HORIZONTAL
        }
        dParams.gravity=gravity
        image.layoutParams=dParams

        image.loadUrlFitCenter(work.thumb)



        v.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onWorkClick(position)
            }

        })
    }

    /**
     * Position 0 is the header whatever item it holds. Other items are typed by class, and an
     * unknown class falls back to the work layout, where bindWork then returns without binding.
     */
    override fun resolveViewType(position: Int): Int {
        return if (position==0)
            TYPE_HEADER
        else
        {
            if (getItems()[position] is WorkParcelItem)
                TYPE_WORK
            else
                if (getItems()[position] is DoubleItem)
                    TYPE_PAIR
                else
                {
                    if (getItems()[position] is BannerListItem)
                    {
                        TYPE_BANNER
                    }else
                    {
                        TYPE_WORK
                    }
                }

        }
    }

    override fun getViewTypes(): Array<ItemViewType> = arrayOf(
            ItemViewType(TYPE_HEADER,R.layout.fv),
            ItemViewType(TYPE_WORK,R.layout.fw),
            ItemViewType(TYPE_PAIR,R.layout.fu),
            ItemViewType(TYPE_BANNER,R.layout.ft)
    )

    /**
     * This is left empty because all setup is done per bind in bindItem.
     */
    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun bindItem(position: Int, v: View, viewType: Int, item: ListItem?) {
       bindByType(position,v,viewType,item)
    }

    /**
     * The cast throws if the header is not laid out by a GridLayoutManager. The nested adapters
     * are created once and reused across rebinds, while the layout managers and decorations are
     * rebuilt on every bind.
     */
    private fun setupHeader(view: View) {
        val lParam=view.layoutParams
        val gParam = lParam as GridLayoutManager.LayoutParams
        view.layoutParams = gParam

        if (topicAdapter==null) {
            topicAdapter = TopicTagAdapter(mContext)
            topicAdapter?.listener=object :TopicTagAdapter.OnTopicClickListener{
                override fun onTopicClick(topicBean: Topic) {
                   listener?.onTopicClick(topicBean)
                }


            }
            // The topic adapter is seeded only from a non-empty cache, while the recommendation
            // adapter below is seeded from any non-null cache.
            if (topicList != null && topicList!!.isNotEmpty())
                topicAdapter?.setItems(topicList!!, true)

        }
        val topicRecyclerList = ViewFinder.findOrCacheView(view, R.id.wk) as RecyclerView?
        topicRecyclerList?.isFocusableInTouchMode = false
        topicRecyclerList?.isNestedScrollingEnabled = false
        topicRecyclerList?.itemAnimator = null

        topicRecyclerList?.layoutManager = com.google.android.flexbox.FlexboxLayoutManager(mContext)

        // Removing the decoration at index 0 before adding a new one at index 0 stops decorations
        // from piling up on rebinds. On the first bind there is none, and the resulting exception
        // is caught and printed.
        try {
            val decor = topicRecyclerList?.getItemDecorationAt(0)

            if (decor != null)
                topicRecyclerList?.removeItemDecoration(decor)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val itemDe = com.google.android.flexbox.FlexboxItemDecoration(mContext)
        itemDe.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.bp))
        topicRecyclerList?.addItemDecoration(itemDe, 0)

        topicRecyclerList?.adapter = topicAdapter


        if (recAdapter == null) {
            recAdapter = ImageAdapter(mContext)

            recAdapter?.listener=object :ImageAdapter.OnImageClickListener{
                override fun onImageClick(recBean: RecBean) {
                    listener?.onRecClick(recBean)
                }
            }

            if (recList != null){
                recAdapter?.setItems(recList!!, true)

            }

        }
        val keywords = ViewFinder.findOrCacheView(view, R.id.wb) as RecyclerView?
        keywords?.isFocusableInTouchMode = false
        keywords?.isNestedScrollingEnabled = false
        keywords?.itemAnimator = null

        keywords?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)

        try {
            val decor = keywords?.getItemDecorationAt(0)

            if (decor != null)
                keywords?.removeItemDecoration(decor)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        keywords?.addItemDecoration(GridSpacingDecoration(DensityUtil.dpToPx(mContext,5f),0,DensityUtil.dpToPx(mContext,5f),0), 0)
        keywords?.adapter = recAdapter


    }

    /**
     * Inserts directly, bypassing listHelper, so the item keeps whatever layout fields it already
     * has.
     */
    override fun insertItem(position: Int, item: ListItem?, notifyData: Boolean) {
        getItems().add(position,item)
        if (notifyData) {
            notifyItemInserted(position)
        }
    }

    override fun addItem(item: ListItem?, notifyData: Boolean) {
        val pos= getItems().size
        getItems().add(pos,item)
        if (notifyData) {
            notifyItemInserted(pos)
        }
    }

    /**
     * The incoming items are expected to be WorkParcelItems, since they are cast before listHelper
     * lays them into getItems(). The notified range starts at the old size minus
     * takePendingSpan(): with 10 rows and a span of 1 it starts at 9. The returned lastPos is
     * passed as the item count, and null items notify nothing.
     */
    override fun addItems(items: MutableList<ListItem>?) {
        val count = getItems().size
        val lastPos = listHelper.layoutItems(getItems(),items as MutableList<WorkParcelItem>?)
        val start = count- listHelper.takePendingSpan()
        if (items!=null)
            notifyItemRangeInserted(start,lastPos)

    }

}

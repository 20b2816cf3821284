/*
 * Shows a paged list of study items from the network, with a sort popup, a two-level category
 * popup and a large/small image toggle. onCreate reads the intent extras into footPrint and
 * mCategory, then runs initView, initData and initEvent in that order. Pull gestures and the
 * dismissal of either popup all call getListDataFromNet, which appends each non-empty page to
 * mShowData (shared with the adapter) and advances mPage. The category tree is requested once at
 * start-up, and again on a classify click if it is still empty. Its first top-level node is
 * prepended to the level-one list as an "全部" entry, and level-one and level-two selections both
 * write mCategory.
 */
package com.callato.caibeitv.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.scyd.caibeitv.R
import com.callato.caibeitv.adapter.ProjectClassifyOneAdapter
import com.callato.caibeitv.adapter.ProjectClassifyTwoAdapter
import com.callato.caibeitv.adapter.ProjectListAdapter
import com.callato.caibeitv.entity.DataBean
import com.callato.caibeitv.entity.ProjectClassifyBean
import com.callato.caibeitv.entity.StudiesBean
import com.callato.caibeitv.extra.pulltorefresh.library.PullToRefreshBase
import com.callato.caibeitv.net.core.JsonRequestCallback
import com.callato.caibeitv.net.core.RequestManager
import com.callato.caibeitv.net.core.StatisticsAgent
import com.callato.caibeitv.net.core.request.ListRequestCallback
import com.callato.caibeitv.utils.Constant
import com.callato.caibeitv.utils.PreferenceUtils
import com.callato.caibeitv.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_project_list.*

class ProjectListActivity : BaseOneActivity(), View.OnClickListener {

    // Category id sent with both the list and the category requests; it is "0" when the intent
    // carries none and is replaced by a popup selection.
    private var mCategory = "0"   // 分类
    // Only the sort popup changes this, and the reload happens when that popup is dismissed.
    private var mSort = 0   // 排序 0：最新 1：最热
    // Next page to request: reset to 1 on pull-down and on popup dismissal, and incremented only
    // when a non-empty page arrives.
    private var mPage = 1
    // The same list object is handed to ProjectListAdapter, so changes here show after a notify
    // call without passing the list again.
    private val mShowData = ArrayList<StudiesBean>()
    private var sortPopupWindow: PopupWindow? = null
    // Children of the first category in the category reply; while null or empty, a classify click
    // fetches the tree again.
    private var classifyData: ArrayList<ProjectClassifyBean>? = null
    private var classifyPopupWindow: PopupWindow? = null
    // Level-one entry to re-check when the classify popup is reopened; level-one clicks that open
    // a level-two list do not change it.
    private var classifyOneCheck: ProjectClassifyBean? = null
    private var classifyOneAdapter: ProjectClassifyOneAdapter? = null
    private var classifyTwoAdapter: ProjectClassifyTwoAdapter? = null
    // Backing list of the level-two adapter; its first item is a childless clone of the chosen
    // level-one node labelled "全部".
    private var classifyTwoData = arrayListOf<ProjectClassifyBean>()
    private var isLargerImage = true   // true 大图  false 小图
    // In this mode the filters, the search icon and the image toggle are hidden, and the flag is
    // passed to every list request.
    private var footPrint = false
    // First top-level node of the category reply; it becomes the "全部" row of the level-one list
    // when the popup is first built.
    private var topClassifyBean: ProjectClassifyBean? = null

    private var mAdapter: ProjectListAdapter? = null

    companion object {


        /**
         * Intent extra keys written by launch and read back in onCreate and initData.
         */
        private val FOOT_PRINT_KEY = "isFootPrint"
        private val TITLE_KEY = "title"
        private val CATEGORY_ID_KEY = "categoryId"

        /**
         * A null title falls back to the study_project string in initData, and a null category
         * becomes "0" in onCreate. The level-two enter action also calls this, which stacks a new
         * instance of this activity.
         */
        @JvmStatic
        fun launch(context: Context, isFootPrint: Boolean, title: String?, category: String?) {
            val i = Intent(context, ProjectListActivity::class.java)
            i.putExtra(FOOT_PRINT_KEY, isFootPrint)
            i.putExtra(TITLE_KEY, title)
            i.putExtra(CATEGORY_ID_KEY, category)
            context.startActivity(i)
        }

    }

    private fun initEvent() {
        iv_search.setOnClickListener(this)
        tv_sort.setOnClickListener(this)
        tv_classify.setOnClickListener(this)
        iv_check_status.setOnClickListener(this)

        // Pull-down restarts at page 1, while pull-up reuses mPage, which already points past the
        // last page loaded.
        prrv_content.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
            override fun onPullDownToRefresh(base: PullToRefreshBase<RecyclerView>?) {
                mPage = 1
                getListDataFromNet()
            }

            override fun onPullUpToRefresh(base: PullToRefreshBase<RecyclerView>?) {
                getListDataFromNet()
            }
        })

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_search -> {
                ProjectSearchActivity.start(this@ProjectListActivity)
            }
            R.id.tv_sort -> {
                showSortPopWindow()
            }
            R.id.tv_classify -> {
                StatisticsAgent.onClickEvent("100400010002")
                // An empty tree means the start-up fetch failed or returned no children, so fetch
                // again and open the popup from the reply.
                if (classifyData == null || classifyData!!.size == 0) {
                    getClassifyDataFromNet(true)
                } else {
                    showClassifyPopupWindow(classifyData!!)
                }
            }
            R.id.iv_check_status -> {
                // Saved under the key that initData reads, then the adapter redraws the rows
                // already loaded without a new request.
                isLargerImage = !isLargerImage
                PreferenceUtils.sharePreference().setBoolean("project_isLargerImage", isLargerImage)
                if (isLargerImage) {
                    iv_check_status.setImageResource(R.mipmap.icon_list_switch_l)
                } else {
                    iv_check_status.setImageResource(R.mipmap.icon_list_switch_s)
                }
                mAdapter?.setIsLarge(isLargerImage)
                mAdapter?.notifyDataSetChanged()

            }
        }
    }

    private fun initData() {
        // Footprint mode then forces large images without saving that choice, and it also hides
        // the toggle.
        isLargerImage = PreferenceUtils.sharePreference().getBoolean("project_isLargerImage", true)
        if (isLargerImage) {
            iv_check_status.setImageResource(R.mipmap.icon_list_switch_l)
        } else {
            iv_check_status.setImageResource(R.mipmap.icon_list_switch_s)
        }
        // 足迹
        if (footPrint) {
            iv_check_status.visibility = View.GONE
            ll_filter_container.visibility = View.GONE
            isLargerImage = true
            iv_search.visibility = View.GONE
        } else {
            setStatisticsInfo("13000000", "enterprise_learningprogram")
        }
        val categoryName = intent.getStringExtra(TITLE_KEY)
        if (categoryName.isNullOrEmpty()) {
            tv_title.text = getString(R.string.study_project)
        } else {
            tv_title.text = categoryName
        }
        // The adapter is attached to the still-empty mShowData before the first request. The
        // category fetch passes false, so it only sets the title and the classify entry without
        // opening the popup.
        refreshAdapter()
        getListDataFromNet()
        getClassifyDataFromNet(false)
    }

    private fun initView() {
        // Both pull directions are enabled until an empty page switches pull-up off.
        prrv_content.mode = PullToRefreshBase.Mode.BOTH
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_list)

        footPrint = intent.getBooleanExtra(FOOT_PRINT_KEY, false)
        mCategory = intent.getStringExtra(CATEGORY_ID_KEY) ?: "0"
        // footPrint and mCategory must be read first, because initData uses them. initEvent runs
        // last, so the listeners are attached after the first requests are already queued.
        initView()
        initData()
        initEvent()
    }

    private fun refreshAdapter() {
        // Created only once; later calls just notify it, because it already holds mShowData.
        if (mAdapter == null) {   // 初始化adapter
            mAdapter = ProjectListAdapter(this, mShowData)
            mAdapter?.setIsLarge(isLargerImage)
            prrv_content.getRefreshableView().adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    // 获取前端列表数据
    private fun getListDataFromNet() {
        // The callback takes the page, mode, sort and category as they are now. A reply that
        // arrives after the page, sort or category has changed is stale and dropped.
        val page = mPage
        val sort = mSort
        val category = mCategory
        val callBack = object : ListRequestCallback(page, footPrint, sort, category) {
            override fun onGetSuccess(list: ArrayList<StudiesBean>) {
                if (page != mPage || sort != mSort || category != mCategory) return
                refreshComplete()
                // The stale check has passed, so mPage equals the requested page here. For
                // example, a page-1 reply with 10 items clears the list and adds them, moving
                // mPage to 2. An empty page-2 reply then leaves the list as it is and switches
                // pull-up off.
                if (mPage == 1) {   // 第一页 重新获取数据
                    mShowData.clear()
                    prrv_content.mode = PullToRefreshBase.Mode.BOTH   // 设置RecycleView显示上拉加载 下拉刷新
                }
                if (list.isEmpty()) {   // 没有下一页
                    prrv_content.mode = PullToRefreshBase.Mode.PULL_FROM_START
                } else {
                    mShowData.addAll(list)
                    // An empty page never advances mPage, so pulling down again restarts cleanly
                    // from page 1.
                    mPage++
                }
                refreshAdapter()
            }

            // mPage is left as it is, so the next pull-up retries the same page; this path has no
            // stale check.
            override fun onGetFail(msg: String) {
                ToastUtils.showSingletonToast(msg)
                refreshComplete()
            }

        }
        RequestManager.getInstance().addRequest(callBack)

    }

    private fun refreshComplete() {
        // The null-safe calls let a reply that arrives after the view is gone skip the UI update.
        prrv_content?.onRefreshComplete()
        // 延迟1s 等待数据刷新完再显示或隐藏无数据提示
        prrv_content?.postDelayed({
            // This reads mShowData as it is 1000 ms after the reply, not at the moment the reply
            // arrived.
            if (mShowData.size == 0) {   // 没有数据
                ll_no_data.visibility = View.VISIBLE
            } else {
                ll_no_data.visibility = View.GONE
            }
        }, 1000)

    }

    override fun onStart() {
        super.onStart()
        // Paired with onPageEnd in onStop using the same event id and class name.
        StatisticsAgent.pageEvent("100400010001").onPageStart(ProjectListActivity::class.java.name)
        StatisticsAgent.currentPageType = 1
    }

    override fun onStop() {
        super.onStop()
        StatisticsAgent.pageEvent("100400010001").onPageEnd(ProjectListActivity::class.java.name)

    }

    private fun showSortPopWindow() {
        // Built once and reused, so the listeners below keep working across later openings.
        if (sortPopupWindow == null) {
            val contentView = layoutInflater.inflate(R.layout.view_popup_project_order_by, null)
            val tv_new = contentView.findViewById<TextView>(R.id.tv_order_by_new)
            val tv_hot = contentView.findViewById<TextView>(R.id.tv_order_by_hot)
            // Tapping an option only records the sort; the reload happens in the dismiss listener.
            tv_new.setOnClickListener {
                tv_sort.text = tv_new.text
                mSort = 0
                sortPopupWindow?.dismiss()
            }
            tv_hot.setOnClickListener {
                tv_sort.text = tv_hot.text
                mSort = 1
                sortPopupWindow?.dismiss()
            }
            contentView.setOnClickListener { sortPopupWindow?.dismiss() }
            sortPopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // The background drawable together with focusable and outside-touchable lets a touch
            // outside the content dismiss the popup.
            sortPopupWindow?.setBackgroundDrawable(BitmapDrawable())
            sortPopupWindow?.setAnimationStyle(R.style.popup_window_anim)
            sortPopupWindow?.isFocusable = true
            sortPopupWindow?.isOutsideTouchable = true
            // Any dismissal, even one with no new choice, resets to page 1 and reloads the list.
            sortPopupWindow?.setOnDismissListener {
                setArrow(tv_sort, R.mipmap.icon_under)
                tv_sort.setTextColor(ContextCompat.getColor(this, R.color.black))
                mPage = 1
                getListDataFromNet()
            }
        }
        setArrow(tv_sort, R.mipmap.icon_up)
        tv_sort.setTextColor(ContextCompat.getColor(this, R.color.app_1))
        showPopWindow(sortPopupWindow, ll_filter_container)

    }

    private fun setTitleText(id: String, classifyList: ArrayList<ProjectClassifyBean>?) {
        // "0" and an empty tree leave the title unchanged.
        if (id.equals("0") || classifyList.isNullOrEmpty()) {   // 顶级分类id可能为0
            return
        }
        // A depth-first search that sets the title to the matching label. The return ends only the
        // current call, so a match found in a child list does not stop the parent from scanning
        // its remaining siblings.
        classifyList!!.forEach {
            if (id.equals(it.id)) {
                tv_title.text = it.label
                return
            } else {   // 子分类遍历一下
                setTitleText(id, it.children)
            }
        }

    }

    private fun showClassifyPopupWindow(mDatas: ArrayList<ProjectClassifyBean>) {
        if (classifyPopupWindow == null) {
            val contentView = layoutInflater.inflate(R.layout.view_popup_project_classify, null)
            val rv_classify_one = contentView.findViewById<RecyclerView>(R.id.rv_classify_one)
            val rv_classify_two = contentView.findViewById<RecyclerView>(R.id.rv_classify_two)

            rv_classify_one.layoutManager = LinearLayoutManager(this)
            rv_classify_two.layoutManager = LinearLayoutManager(this)
            // 一级分类adapter
            if (topClassifyBean != null) {
                // 一级分类去掉子分类
                topClassifyBean?.children = null
                // The top node has no children, so picking it counts as a leaf choice; tv_classify
                // then shows its childLabel and mCategory becomes the top node's id.
                topClassifyBean?.childLabel = "全部"
                // mDatas is the classifyData list itself, so this prepend changes classifyData. It
                // happens only once, because the popup is built only once.
                mDatas.add(0, topClassifyBean!!)   // 一级菜单添加全部
                classifyOneCheck = topClassifyBean

            }
            classifyOneAdapter = ProjectClassifyOneAdapter(this, mDatas)
            classifyOneAdapter!!.setCheckedItem(classifyOneCheck)   // 设置默认选中一级分类全部
            rv_classify_one.adapter = classifyOneAdapter
            // 二级分类adapter
            classifyTwoAdapter = ProjectClassifyTwoAdapter(this, classifyTwoData)
            rv_classify_two.adapter = classifyTwoAdapter

            classifyOneAdapter!!.setOnItemClickListener(object : ProjectClassifyOneAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val item = mDatas.get(position)
                    classifyOneAdapter!!.setCheckedItem(item)
                    classifyOneAdapter!!.notifyDataSetChanged()
                    // 构造二级菜单数据
                    val children = item.children
                    // A leaf selects at once, and dismissing the popup then reloads the list with
                    // the new category.
                    if (children.isNullOrEmpty()) {   // 一级分类没有子分类
                        mCategory = item.id
                        tv_classify.text = if (TextUtils.isEmpty(item.childLabel)) item.label else item.childLabel
                        classifyOneCheck = item
                        classifyPopupWindow?.dismiss()
                    } else {
                        // The clone stands in for the parent as the "全部" row of level two.
                        // Clearing children on the clone leaves the original node's children
                        // intact for the next opening.
                        val clone = item.clone()
                        clone.childLabel = "全部"
                        clone.children = null
                        // 显示二级分类
                        classifyTwoData.clear()
                        classifyTwoData.add(clone)
                        classifyTwoData.addAll(children)
                        classifyTwoAdapter!!.notifyDataSetChanged()
                    }
                }

            })

            classifyTwoAdapter!!.setOnItemClickListener(object : ProjectClassifyTwoAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val item = classifyTwoData.get(position)
                    // Level two has its own selection, so the level-one entry that led here is
                    // recorded for the next opening.
                    mCategory = item.id
                    tv_classify.text = item.label
                    classifyOneCheck = classifyOneAdapter!!.getCheckedItem()
                    classifyPopupWindow?.dismiss()
                }

                override fun onItemEnterClick(view: View?, position: Int, item: ProjectClassifyBean?) {
                    // Opens a new list for this node with the same footPrint flag. The dismissal
                    // below also reloads this screen.
                    launch(this@ProjectListActivity, footPrint, item!!.label, item.id)
                    classifyPopupWindow?.dismiss()
                }

            })

            contentView.setOnClickListener { classifyPopupWindow?.dismiss() }
            classifyPopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            classifyPopupWindow?.setBackgroundDrawable(BitmapDrawable())
            classifyPopupWindow?.setAnimationStyle(R.style.popup_window_anim)
            classifyPopupWindow?.isFocusable = true
            classifyPopupWindow?.isOutsideTouchable = true
            // Same reload-on-dismiss rule as the sort popup.
            classifyPopupWindow?.setOnDismissListener {
                setArrow(tv_classify, R.mipmap.icon_under)
                tv_classify.setTextColor(ContextCompat.getColor(this, R.color.black))
                mPage = 1
                getListDataFromNet()
            }
        } else {   // 更新二级菜单
            // Rebuilds level two from the last committed level-one entry, which discards any
            // level-one browsing done without making a selection.
            if (classifyOneCheck != null) {
                val item = classifyOneCheck
                classifyOneAdapter!!.setCheckedItem(item)
                classifyOneAdapter!!.notifyDataSetChanged()
                // 构造二级菜单数据
                val children = item!!.children
                if (!children.isNullOrEmpty()) {
                    val clone = item.clone()
                    clone.childLabel = "全部"
                    clone.children = null
                    // 显示二级分类
                    classifyTwoData.clear()
                    classifyTwoData.add(clone)
                    classifyTwoData.addAll(children)
                    classifyTwoAdapter!!.notifyDataSetChanged()
                } else {   // 一级分类没有子分类
                    classifyTwoData.clear()
                    classifyTwoAdapter!!.notifyDataSetChanged()
                }
            }
        }
        setArrow(tv_classify, R.mipmap.icon_up)
        tv_classify.setTextColor(ContextCompat.getColor(this, R.color.app_1))
        showPopWindow(classifyPopupWindow, ll_filter_container)

    }

    private fun setArrow(tv: TextView, resId: Int) {
        val drawable = ContextCompat.getDrawable(this, resId)
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
        // used as its bounds.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv.setCompoundDrawables(null, null, drawable, null)
    }

    private fun showPopWindow(popupWindow: PopupWindow?, anchor: View) {
        // On API 24 and above the popup height is set to the content container's height before it
        // is shown below the anchor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && popupWindow != null) {
            popupWindow.height = ff_content_container.height
        }
        popupWindow?.showAsDropDown(anchor)
    }

    private fun getClassifyDataFromNet(showPopup: Boolean) {
        // mCategory is read when the request is built, but the callback reads it again when the
        // reply arrives.
        val url = Constant.URL_NEW_PROJECT_CATEGORIES + "?categoryId=" + mCategory
        RequestManager.getInstance().addRequest(object : JsonRequestCallback(url, null) {
            override fun onSucceed(json: String?) {
                // Only categories[0] is used below; any other top-level nodes in the reply are
                // ignored.
                val dataBean = JSON.parseObject(json, object : TypeReference<DataBean<ProjectClassifyBean>>() {})
                if (dataBean != null) {
                    val categories = dataBean.categories
                    if (categories?.isNotEmpty() == true) {

                        setTitleText(mCategory, categories)
                        topClassifyBean = categories[0]   // 顶级分类、且只能获取第一个数据
                        classifyData = categories[0].children
                        // A reply whose first node has no children leaves the entry's visibility
                        // unchanged; only an empty categories list hides it.
                        if (classifyData?.isNotEmpty() == true) {
                            tv_classify.visibility = View.VISIBLE
                        }
                        // Only a classify click passes true; the start-up fetch never opens the
                        // popup.
                        if (showPopup) {
                            if (classifyData != null && classifyData!!.size > 0) {
                                showClassifyPopupWindow(classifyData!!)
                            } else {
                                ToastUtils.showToast("暂无子分类")
                            }
                        }

                    } else {   // 没有分类获取子项，隐藏子分类弹框入口
                        tv_classify.visibility = View.INVISIBLE
                    }
                } else {
                    ToastUtils.showToast("数据错误")
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                ToastUtils.showToast(msg)
            }

        })
    }

}

/*
 * Shows one page of a product's courses, split by course type into three tag sections, inside a
 * paged host activity. newInstance packs the product, this page's index and the page count into
 * the arguments, and initView reads them back. initView then sets which pull gestures are allowed,
 * sorts courses into type 0, 1 and 2 lists, and binds a TagAdapter for each non-empty list while
 * hiding the empty sections. Tapping a tag finishes the host activity and posts the product id and
 * course id on RxBus under "home_main". Pulling down or up asks the host to switch to the previous
 * or next page.
 */
package com.welvozo.dnwx.ui.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CourseBean
import com.welvozo.dnwx.bean.ProductCourseBean
import com.welvozo.dnwx.ui.mine.activity.MyCourseActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.fragment_my_course.*

class MyCourseFragment : BaseFragment() {

    // Zero-based index of this page among totalCount pages; initView uses it to decide which pull
    // gestures to enable.
    private var selectIndex = 0
    private var totalCount = 1
    private var product: ProductCourseBean? = null

    // Type 0 courses fill the zbLayout section, type 1 fill msLayout and type 2 fill lbLayout;
    // courses of any other type are dropped.
    private val typeZeroCourses = ArrayList<CourseBean>()
    private val typeOneCourses = ArrayList<CourseBean>()
    private val typeTwoCourses = ArrayList<CourseBean>()


    companion object {
        // The keys "DATA", "Select" and "Total" must match the ones initView reads.
        fun newInstance(bean: ProductCourseBean, selectIndex: Int, totalCount: Int): MyCourseFragment {
            val args = Bundle()
            val fragment = MyCourseFragment()
            args.putSerializable("DATA", bean)
            args.putInt("Select", selectIndex)
            args.putInt("Total", totalCount)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView() {
        // Without a serialized product, product stays null, every list stays empty and all three
        // sections end up hidden.
        if ((arguments?.getSerializable("DATA")) != null) {
            product = (arguments?.getSerializable("DATA") as ProductCourseBean)
        }
        // getInt returns 0 for a missing key, so the elvis defaults only take effect when
        // arguments itself is null.
        selectIndex = arguments?.getInt("Select") ?: 0
        totalCount = arguments?.getInt("Total") ?: 1

        // First page cannot pull back, last page cannot pull forward
        if (selectIndex == 0) {
            refreshLayout.setEnableRefresh(false)
            refreshLayout.setEnableLoadMore(true)
        } else if (selectIndex == totalCount - 1) {
            // This branch is only reached when selectIndex is not 0. With totalCount 1, index 0
            // takes the first branch and keeps load-more on. Middle pages get neither call here.
            refreshLayout.setEnableRefresh(true)
            refreshLayout.setEnableLoadMore(false)
        }

        product?.let {
            // A null or empty list leaves all three lists empty.
            if (it.list != null && it.list.isNotEmpty()) {
                for (obj in it.list) {
                    when (obj.type) {
                        0 -> {
                            typeZeroCourses.add(obj)
                        }
                        1 -> typeOneCourses.add(obj)
                        2 -> typeTwoCourses.add(obj)
                    }
                }
            }
        }

        // The three adapter blocks differ only in the course list and the parent FlowLayout they
        // inflate into.
        if (typeZeroCourses.isNotEmpty()) {
            zb_ly.visibility = View.VISIBLE
            val tagAdapter = object : TagAdapter<CourseBean>(typeZeroCourses) {
                override fun unSelected(position: Int, view: View?) {
                    super.unSelected(position, view)
                }

                override fun getView(parent: FlowLayout?, position: Int, courseBean: CourseBean?): View {
                    // The item is inflated against the parent with attachToRoot false, so the
                    // FlowLayout adds the view itself. The item layout's root must be a TextView
                    // or the cast throws.
                    val tv: TextView = LayoutInflater.from(context).inflate(
                        R.layout.item_my_course_item, zbLayout, false
                    ) as TextView
                    tv.text = courseBean?.name
                    return tv
                }

                override fun onSelected(position: Int, view: View?) {
                    super.onSelected(position, view)
                    // The activity is finished first, but the rest of this callback still runs.
                    // For example, tapping the third tag posts typeZeroCourses[2].course_id.
                    activity?.finish()
                    val params: MutableMap<String, String> = HashMap()
                    // If there is no product, an empty productId is posted.
                    params["productId"] = product?.id ?: ""
                    params["courseId"] = typeZeroCourses[position].course_id
                    RxBus.get().post(params, "home_main")
                }
            }
            zbLayout.adapter = tagAdapter
        } else {
            zb_ly.visibility = View.GONE
        }

        if (typeTwoCourses.isNotEmpty()) {
            lb_ly.visibility = View.VISIBLE
            val tagAdapter = object : TagAdapter<CourseBean>(typeTwoCourses) {
                override fun unSelected(position: Int, view: View?) {
                    super.unSelected(position, view)
                }

                override fun getView(parent: FlowLayout?, position: Int, courseBean: CourseBean?): View {
                    val tv: TextView = LayoutInflater.from(context).inflate(
                        R.layout.item_my_course_item, lbLayout, false
                    ) as TextView
                    tv.text = courseBean?.name
                    return tv
                }

                override fun onSelected(position: Int, view: View?) {
                    super.onSelected(position, view)
                    activity?.finish()
                    val params: MutableMap<String, String> = HashMap()
                    params["productId"] = product?.id ?: ""
                    params["courseId"] = typeTwoCourses[position].course_id
                    RxBus.get().post(params, "home_main")
                }
            }
            lbLayout.adapter = tagAdapter
        } else {
            lb_ly.visibility = View.GONE
        }

        if (typeOneCourses.isNotEmpty()) {
            ms_ly.visibility = View.VISIBLE
            val tagAdapter = object : TagAdapter<CourseBean>(typeOneCourses) {
                override fun unSelected(position: Int, view: View?) {
                    super.unSelected(position, view)
                }

                override fun getView(parent: FlowLayout?, position: Int, courseBean: CourseBean?): View {
                    val tv: TextView = LayoutInflater.from(context).inflate(
                        R.layout.item_my_course_item, msLayout, false
                    ) as TextView
                    tv.text = courseBean?.name
                    return tv
                }

                override fun onSelected(position: Int, view: View?) {
                    super.onSelected(position, view)
                    activity?.finish()
                    val params: MutableMap<String, String> = HashMap()
                    params["productId"] = product?.id ?: ""
                    params["courseId"] = typeOneCourses[position].course_id
                    RxBus.get().post(params, "home_main")
                }
            }
            msLayout.adapter = tagAdapter
        } else {
            ms_ly.visibility = View.GONE
        }
    }

    // Left empty because all data comes from the arguments in initView.
    override fun lazyLoad() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_course
    }

    override fun initEvent() {
        // Pull-down passes false for the previous page, and pull-up passes true for the next page.
        // The cast assumes the host is MyCourseActivity; any other host throws ClassCastException.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                ((activity) as MyCourseActivity).selectAdjacentPage(false)
                // The refresh is finished right away because the host switches pages itself and
                // nothing here waits on a load.
                refreshLayout.finishRefresh()
            }
        })

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(layout: RefreshLayout) {
                ((activity) as MyCourseActivity).selectAdjacentPage(true)
                // Same as onRefresh: the load-more indicator is closed immediately after the host
                // is told to move to the next page.
                refreshLayout.finishLoadMore()
            }
        })
    }

    // Only delegates to the base class.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

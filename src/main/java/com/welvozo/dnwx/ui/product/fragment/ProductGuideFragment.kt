/*
 * Shows a fixed set of course-purchase questions and answers as a vertical list. initView fills
 * the guides list with hard-coded pairs and then gives it to a lazily created GuideAdapter that
 * holds the same list object. There are no events and no lazy loading.
 */
package com.welvozo.dnwx.ui.product.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welletec.baselibs.base.BaseFragment
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.product.adapter.GuideAdapter

/**
 * @description : 购课常见问题
 */
class ProductGuideFragment: BaseFragment() {


    companion object {
        fun newInstance(): ProductGuideFragment {
            return ProductGuideFragment()
        }
    }

    /**
     * The adapter is built on this same list object, so any change to it is what the list
     * displays.
     */
    private val guides = ArrayList<GuideBean>()
    private val mAdapter by lazy {
        GuideAdapter(context, guides)
    }

    override fun getLayoutId() = R.layout.fragment_product_guide

    override fun initEvent() = Unit

    override fun initView() {
        // Clearing first keeps exactly six entries if initView runs again for a recreated view,
        // instead of adding them a second time.
        guides.clear()
        guides.add(GuideBean("购买课程后如何获得听课账号？", "购课需要注册用户名进行登录后进行，听课账号即为注册用户名。"))
        guides.add(GuideBean("注册时提示用户名已存在或忘记密码如何进行操作？", "点击\"登录\"按钮进入登录界面，点击\"忘记密码\"，根据提示操作重置密码，然后再进行登录学习。"))
        guides.add(GuideBean("购买后如何进行听课？", "示例学堂课程支持多设备在线和离线学习！\n① 电脑 听课：打开https://school.example/->打开左上角“学习”按钮\n② APP 听课：下载并安装APP，打开“学习”标签页进行学习。同时支持高清录播下载和直播课程回放版下载缓存，手机端看课程，更方便。"))
        guides.add(GuideBean("课程有没有学习次数限制？", "课程在有效期内，可以随时学习，反复学习，没有次数限制。"))
        guides.add(GuideBean("学习中有不懂的问题，怎么办？", "遇到知识点不理解、题目不会做，可以在APP学习页面左上角班主任头像点击发起聊天，老师会在看到消息后及时回复。"))
        guides.add(GuideBean("购课后如何退费？", "请联系班主任或联系在线客服或者拨打官方电话沟通退费事宜。"))
        requireView().findViewById<RecyclerView>(R.id.product_guide_rl).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.product_guide_rl).adapter = mAdapter
    }

    override fun lazyLoad() = Unit

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * One question (ask) and its reply (answer), as passed to GuideAdapter.
     */
    data class GuideBean(
        val ask: String,
        val answer: String
    )


}

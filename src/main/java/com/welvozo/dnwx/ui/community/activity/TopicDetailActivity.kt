/*
 * Shows one community topic: a header with its image, name, counts and up to four poster avatars,
 * above a ViewPager2 with hot posts, new posts and followed users. initData reads the topic id,
 * initView attaches the presenter and builds the three pages with that id, and start asks the
 * presenter for the topic. The presenter reports back through showTopicDetail, hideProgress
 * (follow done), showNoMore (unfollow done), dismissLoading and showError. Leaving by the toolbar
 * or the back key returns the follow state and the two counts read from the screen.
 */
package com.welvozo.dnwx.ui.community.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.TopicDetailBean
import com.welvozo.dnwx.ui.community.contract.TopicDetailContract
import com.welvozo.dnwx.ui.community.fragment.ConcernUserFragment
import com.welvozo.dnwx.ui.community.fragment.InvitationFragment
import com.welvozo.dnwx.ui.community.mvp.presenter.TopicDetailPresenter
import com.app.utils.ImageLoader
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.activity_topic_detail.*

class TopicDetailActivity : BaseActivity(), TopicDetailContract.View2 {

    // Read from the "theme_id" extra, or empty if it is absent; every page and request uses it, so
    // it must be set before initView runs.
    private var themeId: String = ""

    // Filled by showTopicDetail and shown in the collapsed toolbar title.
    private var topicName: String = ""

    //发帖后返回是否需要刷新
    private var needsRefresh = false

    //是否关注
    private var isConcerned: Boolean = false

    //viewPager中的Fragment
    private val fragments = arrayListOf<Fragment>()

    // Created on first use in initView, after the fragments list has been filled.
    private val mAdapter by lazy {
        BaseFragmentAdapter2(
            this@TopicDetailActivity,
            fragments
        )
    }

    private val presenter by lazy { TopicDetailPresenter() }

    override fun initToolBar() {
        // Builds the same result as the back key: the follow state and both counts, parsed from
        // the on-screen texts so that a follow or unfollow made here is included.
        btn_back.setOnClickListener {
            val intent = Intent()
            val bundle = Bundle()
            bundle.run {
                putBoolean("DATA", btn_concern.isSelected)
                putInt("CONCERN_NUM", tv_concern_num.text.toString().toInt())
                putInt("INVITATION_NUM", tv_content_num.text.toString().toInt())
            }
            intent.putExtras(bundle)
            setResult(103, intent)
            finish()
        }
        // Makes the status bar translucent and pads both toolbars so their content sits below it.
        StatusBarHelper.setTranslucent(this)
        StatusBarHelper.fitStatusBar(this, toolbar)
        StatusBarHelper.fitStatusBar(this, toolbar2)
    }

    override fun layoutId(): Int = R.layout.activity_topic_detail

    override fun initData() {
        themeId = intent.getStringExtra("theme_id") ?: ""
    }

    override fun initView() {
        presenter.attachView(this)
        mLayoutStatusView = multiple

        // The order of adds fixes the page indices 0, 1 and 2 that the tabs, selectTab and
        // onRestart's fragments[1] rely on.
        fragments.add(InvitationFragment.create(themeId, "topic_hot"))
        fragments.add(InvitationFragment.create(themeId, "topic_new"))
        fragments.add(ConcernUserFragment.create(themeId))

        // With three pages and a limit of three, every page stays alive when it is off screen.
        topic_vp.offscreenPageLimit = fragments.size
        topic_vp.adapter = mAdapter

    }

    override fun initEvent() {
        // i is the vertical offset, which is negative as the bar collapses. With a
        // totalScrollRange of 600 the threshold is 500, so an offset of -520 moves the topic name
        // into titleName2 and clears titleName.
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, i ->
            if (kotlin.math.abs(i) > appbar.totalScrollRange / 1.2) {
                //隐藏后
                titleName2.text = this@TopicDetailActivity.topicName
                titleName.text = ""
            } else {
                //显示后
                titleName2.text = ""
                titleName.text = "话题详情"
            }
        })

        // Tabs only change the page; onPageSelected then restyles them, so taps and swipes both
        // pass through selectTab.
        hot_tab.setOnClickListener { topic_vp.currentItem = 0 }
        new_tab.setOnClickListener { topic_vp.currentItem = 1 }
        concern_tab.setOnClickListener { topic_vp.currentItem = 2 }

        topic_vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectTab(position)
            }
        })

        // isConcerned picks the request; the button and count change only later, in hideProgress
        // or showNoMore, and the dialog is closed by dismissLoading.
        btn_concern.setOnClickListener {
            showLoadingDialog()
            val map = HashMap<String, Any>()
            map["theme_id"] = themeId
            if (this.isConcerned) presenter.requestCancelTopicFollow(JsonUtils.getRequestJson(map))
            else presenter.requestTopicFollow(JsonUtils.getRequestJson(map))


        }

        // The flag is set before leaving so that onRestart reloads the new-posts page on return;
        // the topic name is wrapped in # marks for the post page.
        btn_post.setOnClickListener {
            needsRefresh = true
            PostInvitationActivity.startWithSection(this, "#${tv_topic_name.text}#", themeId, 1)
        }
    }

    // The detail arrives later in showTopicDetail.
    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestTopic(themeId)
    }

    // The selected tab gets 18sp bold text in the primary color and the others 16sp normal text in
    // the third color; a position outside 0 to 2 changes nothing.
    private fun selectTab(position: Int) {
        when (position) {
            0 -> {
                hot_tab.textSize = 18f
                hot_tab.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                hot_tab.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
                new_tab.textSize = 16f
                new_tab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                new_tab.setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                concern_tab.textSize = 16f
                concern_tab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                concern_tab.setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
            }
            1 -> {
                hot_tab.textSize = 16f
                hot_tab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                hot_tab.setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                new_tab.textSize = 18f
                new_tab.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                new_tab.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
                concern_tab.textSize = 16f
                concern_tab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                concern_tab.setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
            }
            2 -> {
                hot_tab.textSize = 16f
                hot_tab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                hot_tab.setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                new_tab.textSize = 16f
                new_tab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                new_tab.setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                concern_tab.textSize = 18f
                concern_tab.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                concern_tab.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
            }
        }
    }

    // The counts are stored as text and later parsed back to Int by the follow callbacks and the
    // back handling.
    override fun showTopicDetail(bean: TopicDetailBean) {
        ImageLoader.loadRoundedImage(this, bean.img, topic_img, 8)
        this.topicName = bean.name

        tv_topic_name.text = bean.name
        tv_content_num.text = bean.post_count
        tv_concern_num.text = bean.attention_count
        this.isConcerned = bean.is_attention
        btn_concern.isSelected = bean.is_attention
        btn_concern.text = if (bean.is_attention) "取消关注" else "+关注"
        tv_content.text = bean.desc

        // childNum starts at 1. With six students, img1 to img4 are filled and shown, and at the
        // fifth childNum is 5, so the loop breaks. Slots with no student keep their layout
        // visibility.
        if (bean.post_students.isNotEmpty()) {
            var childNum = 1
            for (student in bean.post_students) {
                when (childNum) {
                    1 -> {
                        ImageLoader.loadHeadImage(this, student.headPhoto, img1)
                        img1.visibility = View.VISIBLE
                    }
                    2 -> {
                        ImageLoader.loadHeadImage(this, student.headPhoto, img2)
                        img2.visibility = View.VISIBLE
                    }
                    3 -> {
                        ImageLoader.loadHeadImage(this, student.headPhoto, img3)
                        img3.visibility = View.VISIBLE
                    }
                    4 -> {
                        ImageLoader.loadHeadImage(this, student.headPhoto, img4)
                        img4.visibility = View.VISIBLE
                    }
                    else -> break
                }
                childNum++
            }

        }
        // Set even when post_students is empty.
        tv_concern_num2.text = bean.post_student_count
    }


    // Runs after a follow succeeds: marks the topic followed and adds one to the shown count, so
    // "12" becomes "13".
    override fun hideProgress() {
        ToastUtils.showSuccess("关注成功")
        isConcerned = true
        btn_concern.isSelected = isConcerned
        tv_concern_num.text = (tv_concern_num.text.toString().toInt() + 1).toString()
        btn_concern.text="取消关注"
    }


    // Runs after an unfollow succeeds: the reverse of hideProgress, so "13" goes back to "12".
    override fun showNoMore() {
        ToastUtils.showSuccess("取消成功")
        isConcerned = false
        btn_concern.isSelected = isConcerned
        tv_concern_num.text = (tv_concern_num.text.toString().toInt() - 1).toString()
        btn_concern.text="+关注"
    }


    // Mirrors the toolbar back button and returns true to consume the key; other keys go to the
    // superclass.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val intent = Intent()
                val bundle = Bundle()
                bundle.run {
                    putBoolean("DATA", btn_concern.isSelected)
                    putInt("CONCERN_NUM", tv_concern_num.text.toString().toInt())
                    putInt("INVITATION_NUM", tv_content_num.text.toString().toInt())
                }
                intent.putExtras(bundle)
                setResult(103, intent)
                finish()
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * 从发贴页回来刷新数据
     */
    override fun onRestart() {
        // onRestart also runs after other stops, but only btn_post sets the flag. Only page 1, the
        // "topic_new" list, is reloaded, and the flag is cleared so a later restart does not
        // reload it again.
        super.onRestart()
        if (needsRefresh) {
            val fragment = fragments[1] as InvitationFragment
            fragment.reloadCurrent()
            needsRefresh = false
        }
    }

    // Intentionally empty: loading is shown by start and by the follow button instead.
    override fun showLoading() {
    }

    override fun showError(msg: String, errorCode: Int) {
        when (errorCode) {
            // NETWORK_ERROR shows the no-network view with no toast. Any other code shows the error
            // view and the message.
            ErrorCode.NETWORK_ERROR -> mLayoutStatusView?.showNoNetwork()
            else -> {
                mLayoutStatusView?.showError()
                ToastUtils.showError(msg)
            }
        }
    }

    // Serves both paths: it closes the follow dialog and switches the status view from loading to
    // content.
    override fun dismissLoading() {
        dismissLoadingDialog()
        mLayoutStatusView?.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so it stops calling back into this destroyed activity.
        presenter.detachView()
    }

    companion object {
        /**
         * Puts the id under the "theme_id" key that initData reads.
         */
        fun start(context: Context?, theme_id: String) {
            val intent = Intent(context, TopicDetailActivity::class.java)
            intent.putExtra("theme_id", theme_id)
            context?.startActivity(intent)
        }
    }

}

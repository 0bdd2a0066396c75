/*
 * Shows a community user's profile: a collapsing header with avatar, nickname, signature, fan and
 * follow counts, and a four-page pager of that user's posts, replies, likes and topics. initData
 * resolves whose profile this is and sets targetUserId to null when it is the signed-in user, and
 * every later branch and fragment reads that value, so initData must run before initView. start
 * asks CommunityUserPresenter for the profile, and showUserInfo fills the header, wires the follow
 * or edit button and rebuilds the pages. Follow state lives only in btn_concern's selected flag
 * and the fan count in tv_fans_num's text; both are read back into the result sent when the screen
 * closes by toolbar or back key.
 */
package com.welvozo.dnwx.ui.community.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ImagePreviewer
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CommunityUserInfoBean
import com.welvozo.dnwx.ui.community.fragment.InvitationFragment
import com.welvozo.dnwx.ui.community.fragment.TopicFragment
import com.welvozo.dnwx.ui.community.fragment.UserLikeFragment
import com.welvozo.dnwx.ui.community.fragment.UserReplyFragment
import com.welvozo.dnwx.ui.community.contract.UserInfoContract
import com.welvozo.dnwx.ui.community.mvp.presenter.CommunityUserPresenter
import com.welvozo.dnwx.ui.mine.activity.PersonalActivity
import com.app.utils.DensityUtils
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Receives the presenter's profile and follow callbacks through UserInfoContract.View2.
 */
class CommunityUserActivity : BaseActivity(), UserInfoContract.View2 {
    companion object {
        /**
         * Passes the user id as the "ID" extra that initData reads; with a null context nothing is
         * started.
         */
        fun launch(context: Context?, id: String?) {
            val intent = Intent(context, CommunityUserActivity::class.java)
            intent.putExtra("ID", id)
            context?.startActivity(intent)
        }
    }

    /**
     * Null after initData means the viewer's own profile; the fragments and the fans and concern
     * screens all receive this value.
     */
    private var targetUserId: String? = null
    /**
     * Empty until showUserInfo runs, so the collapsed title stays blank before the profile loads.
     */
    private var nickname = ""
    private val fragments = ArrayList<Fragment>()
    /**
     * Wraps the same fragments list, so clearing and refilling that list and then calling
     * notifyDataSetChanged swaps the pages.
     */
    private val mAdapter: BaseFragmentAdapter2 by lazy { BaseFragmentAdapter2(this, fragments) }

    private val presenter by lazy { CommunityUserPresenter() }
    /**
     * Read through the Preference delegate under "user_id", falling back to an empty string.
     */
    private val userId: String by Preference("user_id", "")

    override fun layoutId() = R.layout.activity_community_user

    override fun initData() {
        targetUserId = intent.getStringExtra("ID")
        // If the intent carried no "ID", null never equals the non-null userId, so the follow
        // label is shown. With ID "42" and a stored "42", the id is dropped and the screen acts as
        // the owner's view.
        if (targetUserId == userId) {
            findViewById<AppCompatTextView>(R.id.btn_concern).text = "编辑资料"
            targetUserId = null
        } else {
            findViewById<AppCompatTextView>(R.id.btn_concern).text = "+关注"
        }
    }

    override fun initEvent() {
        // Shows the nickname and a toolbar background once the header is mostly collapsed, and
        // clears both again while it is expanded.
        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // With totalScrollRange 300 the threshold is 250, so an offset of -260 shows the
                // title and -200 hides it.
                if (abs(verticalOffset) > findViewById<AppBarLayout>(R.id.appbar).totalScrollRange / 1.2) {
                    findViewById<AppCompatTextView>(R.id.titleName).text = nickname
                    findViewById<Toolbar>(R.id.toolbar).background = ContextCompat.getDrawable(this@CommunityUserActivity, R.drawable.ic_community_user_bg)
                } else {
                    findViewById<AppCompatTextView>(R.id.titleName).text = ""
                    findViewById<Toolbar>(R.id.toolbar).background = null
                }
            }
        })

        // The label and the number both open the same fans list; on the owner's profile a null id
        // is passed.
        findViewById<AppCompatTextView>(R.id.tv_fans).setOnClickListener {
            FansActivity.launch(this, targetUserId)
        }
        findViewById<AppCompatTextView>(R.id.tv_fans_num).setOnClickListener {
            FansActivity.launch(this, targetUserId)
        }
        findViewById<AppCompatTextView>(R.id.tv_concern).setOnClickListener {
            UserConcernActivity.launch(this, targetUserId)
        }
        findViewById<AppCompatTextView>(R.id.tv_concern_num).setOnClickListener {
            UserConcernActivity.launch(this, targetUserId)
        }
        // Tab indexes follow the fragment order built in initView: 0 posts, 1 replies, 2 likes, 3
        // topics.
        findViewById<AppCompatTextView>(R.id.invitation_tab).setOnClickListener {
            findViewById<ViewPager2>(R.id.vp_content).currentItem = 0
        }
        findViewById<AppCompatTextView>(R.id.reply_tab).setOnClickListener {
            findViewById<ViewPager2>(R.id.vp_content).currentItem = 1
        }
        findViewById<AppCompatTextView>(R.id.like_tab).setOnClickListener {
            findViewById<ViewPager2>(R.id.vp_content).currentItem = 2
        }
        findViewById<AppCompatTextView>(R.id.topic_tab).setOnClickListener {
            findViewById<ViewPager2>(R.id.vp_content).currentItem = 3
        }

        // Tab styling changes only here, so both tab taps and swipes restyle through the page
        // callback.
        findViewById<ViewPager2>(R.id.vp_content).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateTabStyles(position)
            }
        })
    }

    override fun initToolBar() {
        // Does the same as the back-key branch of onKeyDown, so the caller gets result code 104
        // whichever way the user leaves.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            Intent().apply {
                putExtras(Bundle().apply {
                    // Reports whether the user is followed on exit, taken from the button's
                    // selected flag.
                    putBoolean("DATA", findViewById<AppCompatTextView>(R.id.btn_concern).isSelected)
                    putString("USER_ID", targetUserId)
                    // Comes from the displayed text, so it includes the local +1 or -1 applied
                    // after follow changes.
                    putInt("FANS_NUM", findViewById<AppCompatTextView>(R.id.tv_fans_num).text.toString().toInt())
                })
            }.also { intent ->
                setResult(104, intent)
                finish()
            }
        }
        // Sets up the status bar with dark mode, then pushes both toolbars down so they sit below
        // it.
        StatusBarHelper.setup(this)
        StatusBarHelper.setLightMode(this, false)
        StatusBarHelper.adjustTop(this, findViewById<RelativeLayout>(R.id.toolbar2))
        StatusBarHelper.adjustTop(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initView() {
        presenter.attachView(this)

        // mLayoutStatusView switches between loading, error, no-network and content states in
        // start, showError and dismissLoading.
        mLayoutStatusView = findViewById<MultipleStatusView>(R.id.multiple)

        // First set of pages, built before the profile arrives: the likes page gets an empty
        // photo, and the pages are rebuilt in showUserInfo.
        fragments.run {
            clear()
            add(InvitationFragment.create("", "user", targetUserId))
            add(UserReplyFragment.newInstance(targetUserId))
            add(UserLikeFragment.newInstance(targetUserId, if (targetUserId.isNullOrEmpty()) "我" else nickname, ""))
            add(TopicFragment.newInstance("user_topic", targetUserId))
        }

        findViewById<ViewPager2>(R.id.vp_content).let {
            // A limit of 4 keeps every page alive instead of recreating them on swipe.
            it.offscreenPageLimit = fragments.size
            it.adapter = mAdapter
        }
    }

    override fun start() {
        // The loading state stays up until dismissLoading or showError replaces it; targetUserId
        // is null for the owner's own profile.
        mLayoutStatusView?.showLoading()
        presenter.requestUserInfo(targetUserId)
    }

    @SuppressLint("SetTextI18n")
    override fun showUserInfo(bean: CommunityUserInfoBean) {
        // Requests the avatar at twice the view's current pixel width, for example "?width=180"
        // for a 90px view, cropped with 8dp rounded corners.
        Glide.with(this).asBitmap()
            .load(bean.headPhoto + "?width=${findViewById<AppCompatImageView>(R.id.user_img).width * 2}")
            .apply(RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dip2px(8f))))
            .error(R.mipmap.ic_head_error)
            .placeholder(R.mipmap.ic_head_error)
            .into(findViewById<AppCompatImageView>(R.id.user_img))
        findViewById<AppCompatImageView>(R.id.user_img).setOnClickListener {
            mutableListOf<String>().apply {
                // A null photo URL becomes a single empty entry, so the previewer always gets a
                // list of one.
                add(bean.headPhoto ?: "")
            }.also { ImagePreviewer.preview(this, 0, it) }
        }
        findViewById<AppCompatTextView>(R.id.tv_user_name).text = bean.nickname
        nickname = bean.nickname
        // A null signature leaves whatever text the layout already holds.
        bean.signature?.let { findViewById<AppCompatTextView>(R.id.tv_autograph).text = it }
        findViewById<AppCompatTextView>(R.id.tv_fans_num).text = bean.fans_count
        findViewById<AppCompatTextView>(R.id.tv_concern_num).text = bean.attention_count

        // Owner's profile: the button opens profile editing and the collect count is shown and
        // clickable.
        if (targetUserId == null) {
            findViewById<AppCompatTextView>(R.id.btn_concern).text = "编辑资料"
            findViewById<AppCompatTextView>(R.id.tv_collect).text = "\t|\t收藏："
            findViewById<AppCompatTextView>(R.id.tv_collect_num).text = bean.collect_count
            findViewById<AppCompatTextView>(R.id.btn_concern).setOnClickListener {
                PersonalActivity.start(this)
            }
            findViewById<AppCompatTextView>(R.id.tv_collect).setOnClickListener {
                UserCollectActivity.launch(this)
            }
            findViewById<AppCompatTextView>(R.id.tv_collect_num).setOnClickListener {
                UserCollectActivity.launch(this)
            }
        } else {
            // is_attention sets the selected flag, and the click handler below reads that flag to
            // choose which request to send.
            findViewById<AppCompatTextView>(R.id.btn_concern).isSelected = bean.is_attention
            findViewById<AppCompatTextView>(R.id.btn_concern).text =
                if (bean.is_attention) "取消关注"
                else "+关注"
            findViewById<AppCompatTextView>(R.id.btn_concern).setOnClickListener {
                showLoadingDialog()
                // The request body is JSON holding only the profiled user's id.
                val map = HashMap<String, Any>()
                map["id"] = bean.id
                // Selected means already followed, so it calls updateUserInfo; otherwise it calls
                // submitUserInfo. The button itself changes only when showProgress or hideProgress
                // runs.
                if (findViewById<AppCompatTextView>(R.id.btn_concern).isSelected) {
                    presenter.updateUserInfo(JsonUtils.encode(map))
                } else {
                    presenter.submitUserInfo(JsonUtils.encode(map))
                }
            }
            // Collect counts are hidden on other users' profiles.
            findViewById<AppCompatTextView>(R.id.tv_collect).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_collect_num).visibility = View.GONE
        }

        // Rebuilds the pages now that the nickname and photo are known; the likes page gets the
        // nickname, or "我" on the owner's profile.
        fragments.run {
            clear()
            add(InvitationFragment.create("", "user", targetUserId))
            add(UserReplyFragment.newInstance(targetUserId))
            add(
                UserLikeFragment.newInstance(
                    targetUserId,
                    if (targetUserId.isNullOrEmpty()) "我" else nickname,
                    bean.headPhoto
                )
            )
            add(TopicFragment.newInstance("user_topic", targetUserId))
        }
        // Tells the adapter that the list it shares has been refilled.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Switches the header to the followed state and adds one to the displayed fan count, for
     * example 10 to 11.
     */
    override fun showProgress() {
        findViewById<AppCompatTextView>(R.id.btn_concern).text = "取消关注"
        findViewById<AppCompatTextView>(R.id.btn_concern).isSelected = true
        // 关注数量+1
        findViewById<AppCompatTextView>(R.id.tv_fans_num).text = "${findViewById<AppCompatTextView>(R.id.tv_fans_num).text.toString().toInt() + 1}"
        (fragments[0] as InvitationFragment).setAllAttention(true)
    }

    /**
     * Reverses showProgress: unfollowed label and flag, fan count minus one, and the posts page
     * told that attention is off.
     */
    override fun hideProgress() {
        findViewById<AppCompatTextView>(R.id.btn_concern).text = "+关注"
        findViewById<AppCompatTextView>(R.id.btn_concern).isSelected = false
        // 关注数量-1
        findViewById<AppCompatTextView>(R.id.tv_fans_num).text = "${findViewById<AppCompatTextView>(R.id.tv_fans_num).text.toString().toInt() - 1}"
        (fragments[0] as InvitationFragment).setAllAttention(false)
    }

    /**
     * Sets the same followed or unfollowed state as showProgress or hideProgress with the same ±1
     * on the fan count, but leaves the posts page alone.
     */
    fun setFollowState(isFollow: Boolean) {
        findViewById<AppCompatTextView>(R.id.btn_concern).isSelected = isFollow
        findViewById<AppCompatTextView>(R.id.btn_concern).text = if (isFollow) "取消关注" else "+关注"
        findViewById<AppCompatTextView>(R.id.tv_fans_num).text =
            if (isFollow) {
                "${findViewById<AppCompatTextView>(R.id.tv_fans_num).text.toString().toInt() + 1}"
            } else {
                "${findViewById<AppCompatTextView>(R.id.tv_fans_num).text.toString().toInt() - 1}"
            }
    }

    /**
     * Network failures show the no-network view with no toast; any other error shows the error
     * view and the message.
     */
    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }

    /**
     * Left empty; start already shows the loading state.
     */
    override fun showLoading() {
    }


    /**
     * Closes both the status loading view and the dialog opened by a follow-button click.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    /**
     * Back key builds the same result as the toolbar navigation and returns true to consume the
     * event; other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent().apply {
                putExtras(Bundle().apply {
                    putBoolean("DATA", findViewById<AppCompatTextView>(R.id.btn_concern).isSelected)
                    putString("USER_ID", targetUserId)
                    putInt("FANS_NUM", findViewById<AppCompatTextView>(R.id.tv_fans_num).text.toString().toInt())
                })
            }.also { intent ->
                setResult(104, intent)
                finish()
            }
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * Reloads the profile whenever the screen comes back into view, so changes made in screens
     * opened from here are shown.
     */
    override fun onRestart() {
        super.onRestart()
        start()
    }

    /**
     * Detaches so the presenter no longer calls back into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * The selected tab gets 18sp bold text in the primary text color, and the other three get 16sp
     * normal text in the third text color. Positions other than 0 to 3 change nothing.
     */
    private fun updateTabStyles(position: Int) {
        when (position) {
            0 -> {
                findViewById<AppCompatTextView>(R.id.invitation_tab).textSize = 18f
                findViewById<AppCompatTextView>(R.id.invitation_tab).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<AppCompatTextView>(R.id.invitation_tab).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
                findViewById<AppCompatTextView>(R.id.reply_tab).textSize = 16f
                findViewById<AppCompatTextView>(R.id.reply_tab).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<AppCompatTextView>(R.id.reply_tab).setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                findViewById<AppCompatTextView>(R.id.like_tab).textSize = 16f
                findViewById<AppCompatTextView>(R.id.like_tab).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<AppCompatTextView>(R.id.like_tab).setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                findViewById<AppCompatTextView>(R.id.topic_tab).textSize = 16f
                findViewById<AppCompatTextView>(R.id.topic_tab).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<AppCompatTextView>(R.id.topic_tab).setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
            }
            1 -> {
                findViewById<AppCompatTextView>(R.id.invitation_tab).textSize = 16f
                findViewById<AppCompatTextView>(R.id.invitation_tab).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<AppCompatTextView>(R.id.invitation_tab).setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                findViewById<AppCompatTextView>(R.id.reply_tab).textSize = 18f
                findViewById<AppCompatTextView>(R.id.reply_tab).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<AppCompatTextView>(R.id.reply_tab).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
                findViewById<AppCompatTextView>(R.id.like_tab).textSize = 16f
                findViewById<AppCompatTextView>(R.id.like_tab).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<AppCompatTextView>(R.id.like_tab).setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                findViewById<AppCompatTextView>(R.id.topic_tab).textSize = 16f
                findViewById<AppCompatTextView>(R.id.topic_tab).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<AppCompatTextView>(R.id.topic_tab).setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
            }
            2 -> {
                findViewById<AppCompatTextView>(R.id.invitation_tab).textSize = 16f
                findViewById<AppCompatTextView>(R.id.invitation_tab).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<AppCompatTextView>(R.id.invitation_tab).setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                findViewById<AppCompatTextView>(R.id.reply_tab).textSize = 16f
                findViewById<AppCompatTextView>(R.id.reply_tab).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<AppCompatTextView>(R.id.reply_tab).setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                findViewById<AppCompatTextView>(R.id.like_tab).textSize = 18f
                findViewById<AppCompatTextView>(R.id.like_tab).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<AppCompatTextView>(R.id.like_tab).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
                findViewById<AppCompatTextView>(R.id.topic_tab).textSize = 16f
                findViewById<AppCompatTextView>(R.id.topic_tab).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<AppCompatTextView>(R.id.topic_tab).setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
            }
            3 -> {
                findViewById<AppCompatTextView>(R.id.invitation_tab).textSize = 16f
                findViewById<AppCompatTextView>(R.id.invitation_tab).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<AppCompatTextView>(R.id.invitation_tab).setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                findViewById<AppCompatTextView>(R.id.reply_tab).textSize = 16f
                findViewById<AppCompatTextView>(R.id.reply_tab).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<AppCompatTextView>(R.id.reply_tab).setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                findViewById<AppCompatTextView>(R.id.like_tab).textSize = 16f
                findViewById<AppCompatTextView>(R.id.like_tab).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<AppCompatTextView>(R.id.like_tab).setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
                findViewById<AppCompatTextView>(R.id.topic_tab).textSize = 18f
                findViewById<AppCompatTextView>(R.id.topic_tab).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<AppCompatTextView>(R.id.topic_tab).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
            }
        }
    }
}

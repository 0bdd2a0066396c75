/*
 * Binds a mixed feed of InvitationList posts into three row layouts: pinned rows, regular posts,
 * and idea posts with an image grid, chosen by getItemViewType from isTop and type. A full bind
 * fills text, avatars, counters and click handlers. A partial bind with the payloadKey value
 * refreshes only the collect, like, comment and follow state from the same data entry. Taps on row
 * controls go out through one callback as (row view, layout position, action code, item), and the
 * caller applies any state change. Themes, titles and sections become clickable spans or listeners
 * that launch their own screens, and the keyword from setKeyword is highlighted in post text on
 * later binds.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity
import com.app.utils.DensityUtils
import com.app.utils.EmojiUtils
import com.app.utils.ImageLoader
import com.app.utils.TimeUtils
import com.welvozo.dnwx.view.CornersImageView
import com.welvozo.dnwx.view.FolderTextView
import java.util.regex.Pattern

/**
 * data is held by reference and read by index on every bind, so the caller's edits appear after a
 * matching notify call; userId is compared with student_id to spot the current user's own posts.
 */
class InvitationAdapter(val context: Context?, val data: MutableList<InvitationList>, private val userId: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Single receiver for all row actions; while it is null taps do nothing, because every call
     * site uses a safe call.
     */
    private var onItemClickListener: ((View, Int, Int, InvitationList) -> Unit)? = null
    /**
     * Literal text highlighted in titles and content; setKeyword does not rebind, so it only
     * affects rows bound afterwards.
     */
    private var keyword: String = ""
    /**
     * Marker checked by the partial bind; callers pass it as the payload of notifyItemChanged to
     * refresh counters without a full rebind.
     */
    private val updatePayload = 100

    fun setKeyword(mKeyword: String) {
        keyword = mKeyword
    }

    /**
     * Read-only access to updatePayload for callers that request the partial bind.
     */
    val payloadKey get() = updatePayload

    fun getOnItemClick() = onItemClickListener

    /**
     * Replacing the listener also affects rows already bound, since their click lambdas read this
     * field at tap time.
     */
    fun setOnItemClick(listener: ((View, Int, Int, InvitationList) -> Unit)?) {
        onItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Pinned posts map to 3 whatever their type; otherwise type is used as is. onCreateViewHolder
     * sends 0 to regular rows, 1 to idea rows, and every other value, 3 included, to the pinned
     * layout, so a pinned type 1 post renders as a pinned row.
     */
    override fun getItemViewType(position: Int): Int {
        val list = data[position]
        return if (list.isTop)
            3
        else
            list.type
    }

    /**
     * Partial bind. With no payloads it falls back to a full bind; otherwise only the first
     * payload is checked. When it equals updatePayload, the counters, selected states and follow
     * label are reread from data[position], so the caller must update that entry before notifying.
     * Pinned rows and any other payload leave the row unchanged.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty())
            onBindViewHolder(holder, position)
        else {
            val list = data[position]
            val itemView = holder.itemView
            when (holder) {
                is ViewHolderIdea -> {
                    if (payloads[0] == updatePayload) {
                        itemView.findViewById<AppCompatTextView>(R.id.btn_idea_collect).isSelected = list.is_collect
                        itemView.findViewById<AppCompatTextView>(R.id.tv_idea_comment_num).text =
                            list.comment_count.toString()
                        itemView.findViewById<AppCompatTextView>(R.id.tv_idea_like_count).isSelected = list.is_like
                        itemView.findViewById<AppCompatTextView>(R.id.tv_idea_like_count).text =
                            list.like_count.toString()
                        // The follow button shows one of two fixed labels, and its selected state
                        // mirrors is_attention, matching the full bind.
                        if (list.is_attention) {
                            itemView.findViewById<AppCompatTextView>(R.id.btn_idea_attention).text = "已关注"
                            itemView.findViewById<AppCompatTextView>(R.id.btn_idea_attention).isSelected =
                                list.is_attention
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.btn_idea_attention).text = "+关注"
                            itemView.findViewById<AppCompatTextView>(R.id.btn_idea_attention).isSelected =
                                list.is_attention
                        }
                    }
                }

                is ViewHolder -> {
                    // Same refresh as the idea branch, using the regular layout's view ids.
                    if (payloads[0] == updatePayload) {
                        itemView.findViewById<AppCompatTextView>(R.id.btn_collect).isSelected = list.is_collect
                        itemView.findViewById<AppCompatTextView>(R.id.tv_comment_num).text =
                            list.comment_count.toString()
                        itemView.findViewById<AppCompatTextView>(R.id.tv_like_count).isSelected = list.is_like
                        itemView.findViewById<AppCompatTextView>(R.id.tv_like_count).text =
                            list.like_count.toString()
                        if (list.is_attention) {
                            itemView.findViewById<AppCompatTextView>(R.id.btn_attention).text = "已关注"
                            itemView.findViewById<AppCompatTextView>(R.id.btn_attention).isSelected =
                                list.is_attention
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.btn_attention).text = "+关注"
                            itemView.findViewById<AppCompatTextView>(R.id.btn_attention).isSelected =
                                list.is_attention
                        }
                    }
                }
            }
        }
    }

    /**
     * Any view type other than 0 or 1 inflates the pinned layout, so unexpected type values fall
     * back to pinned rows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_invitation, parent, false))
            1 -> ViewHolderIdea(LayoutInflater.from(context).inflate(R.layout.item_invitation_idea, parent, false))
            else -> ViewHolderTop(LayoutInflater.from(context).inflate(R.layout.item_invitation_top, parent, false))
        }
    }

    /**
     * Colors each literal match of pattern inside the given spannable with color_theme and returns
     * that same object, so spans already on it, such as the content click span, are kept.
     */
    private fun applyHighlight(string: SpannableString, pattern: String): SpannableString {
        val spannableString = string
        // Pattern.quote makes the keyword match literally, so a keyword like "a.b" matches only
        // that text and not "axb".
        val matcher = Pattern.compile(Pattern.quote(pattern)).matcher(spannableString)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()

            val highlightColor =
                ContextCompat.getColor(BaseApplication.context(), R.color.color_theme)
            spannableString.setSpan(
                ForegroundColorSpan(highlightColor),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return string
    }

    /**
     * Like applyHighlight but builds a fresh SpannableString, empty when text is null, so a title
     * without a theme gets highlighting but no click span.
     */
    private fun highlightText(text: String?, pattern: String): SpannableString {
        val spannableString = SpannableString(text ?: "")
        val matcher = Pattern.compile(Pattern.quote(pattern)).matcher(spannableString)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()

            val highlightColor =
                ContextCompat.getColor(BaseApplication.context(), R.color.color_theme)
            spannableString.setSpan(
                ForegroundColorSpan(highlightColor),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    /**
     * Full bind: resolves the item by position, fills the layout picked by the holder type, and at
     * the end sets the whole-row click with action code 7 for all three layouts.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val itemView = holder.itemView
        when (holder) {
            is ViewHolderTop -> {
                // Type 0 pinned posts show their title and all others their content, passed
                // through EmojiUtils before display.
                itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = EmojiUtils.addEmojisToBuilder(
                    itemView.context,
                    itemView.findViewById<AppCompatTextView>(R.id.tv_title),
                    if (item.type == 0) item.title else item.content
                )
                // The last pinned item gets a full-width 5dp divider, the others an inset 1dp one
                val topCount = data.count { it.isTop }
                // Counting isTop over all of data finds the last pinned row only when pinned posts
                // come first in the list; with 3 pinned posts, position 2 gets the 5dp divider and
                // positions 0 and 1 the inset one.
                if (position == topCount - 1) {
                    // New params are built on each bind, so a recycled row never keeps the other
                    // divider's height or margins.
                    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(5f))
                    params.setMargins(0, 0, 0, 0)
                    params.addRule(RelativeLayout.BELOW, R.id.tv_title)
                    itemView.findViewById<View>(R.id.bottom_view).layoutParams = params
                } else {
                    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(1f))
                    params.setMargins(DensityUtils.dp2px(15f), 0, DensityUtils.dp2px(15f), 0)
                    params.addRule(RelativeLayout.BELOW, R.id.tv_title)
                    itemView.findViewById<View>(R.id.bottom_view).layoutParams = params
                }
            }

            is ViewHolder -> {
                // On the user's own post the follow button is hidden, and the avatar comes from
                // the cached profile in UserInfoLiveData instead of item.headPhoto.
                if (item.student_id == userId) {
                    itemView.findViewById<AppCompatTextView>(R.id.btn_attention).visibility = View.GONE
                    ImageLoader.loadHeadImage(
                        itemView.context,
                        UserInfoLiveData.value?.head_photo,
                        itemView.findViewById(R.id.user_img)
                    )
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.btn_attention).visibility = View.VISIBLE
                    ImageLoader.loadHeadImage(
                        itemView.context,
                        item.headPhoto,
                        itemView.findViewById(R.id.user_img)
                    )
                }
                // INVISIBLE instead of GONE keeps the badge's space, so the header does not shift
                // between pinned and unpinned posts.
                itemView.findViewById<AppCompatTextView>(R.id.view_Topping).visibility =
                    if (item.isTop) View.VISIBLE else View.INVISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tv_user_name).text = item.nickname
                itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = TimeUtils.formatTimeAgo(item.create_time)
                // Label and selection are set in both branches because a recycled holder still
                // carries the previous post's state.
                if (item.is_attention) {
                    itemView.findViewById<AppCompatTextView>(R.id.btn_attention).text = "已关注"
                    itemView.findViewById<AppCompatTextView>(R.id.btn_attention).isSelected = item.is_attention
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.btn_attention).text = "+关注"
                    itemView.findViewById<AppCompatTextView>(R.id.btn_attention).isSelected = item.is_attention
                }
                // With a theme, the text is '#theme#' with a TopThemeSpan followed by the title
                // with a TopContentSpan plus highlighting, so a tap on the theme and a tap on the
                // title open different screens.
                if (!item.theme_name.isNullOrEmpty()) {
                    val content = "#${item.theme_name}#"
                    val builder = SpannableStringBuilder()
                    builder.append(SpannableString(content).also {
                        it.setSpan(
                            TopThemeSpan(itemView, this, holder, item, position),
                            0,
                            content.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    })
                    // The content span covers the whole title (length 0 for a null title);
                    // highlight color spans are layered on top of it.
                    val spannable = SpannableString(item.title ?: "")
                    spannable.setSpan(
                        TopContentSpan(itemView, this, holder, item, position),
                        0,
                        item.title?.length ?: 0,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    builder.append(
                        applyHighlight(
                            spannable,
                            keyword
                        )
                    )
                    // LinkMovementMethod routes touches on the text to its clickable spans;
                    // without it, ClickableSpan.onClick is not called.
                    itemView.findViewById<AppCompatTextView>(R.id.tv_content).also {
                        it.movementMethod = LinkMovementMethod.getInstance()
                    }.text = builder
                } else {
                    // Without a theme the title is only highlighted and carries no click span.
                    itemView.findViewById<AppCompatTextView>(R.id.tv_content).text = highlightText(
                        item.title,
                        keyword
                    )
                }
                // The cover and its tip icon are shown or hidden together; the load is posted so
                // CoverImageLoader reads the laid-out width before setting the height.
                if (!item.cover.isNullOrEmpty()) {
                    itemView.findViewById<CornersImageView>(R.id.content_img).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.content_tip_view).visibility = View.VISIBLE
                    itemView.findViewById<CornersImageView>(R.id.content_img).post(
                        CoverImageLoader(
                            itemView,
                            this,
                            holder,
                            item,
                            position
                        )
                    )
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.content_tip_view).visibility = View.GONE
                    itemView.findViewById<CornersImageView>(R.id.content_img).visibility = View.GONE
                }
                // Tapping the section name opens SectionActivity for this item's plate_id through
                // TopSectionClickListener.
                itemView.findViewById<AppCompatTextView>(R.id.tv_section).text = item.plate_name
                itemView.findViewById<AppCompatTextView>(R.id.tv_section).setOnClickListener(
                    TopSectionClickListener(
                        itemView,
                        this,
                        holder,
                        item,
                        position
                    )
                )
                // Counters and selected states come straight from the item; the partial bind
                // refreshes these same views.
                itemView.findViewById<AppCompatTextView>(R.id.btn_collect).isSelected = item.is_collect
                itemView.findViewById<AppCompatTextView>(R.id.tv_comment_num).text = item.comment_count.toString()
                itemView.findViewById<AppCompatTextView>(R.id.tv_like_count).isSelected = item.is_like
                itemView.findViewById<AppCompatTextView>(R.id.tv_like_count).text = item.like_count.toString()
                // Action codes report the state at tap time: collect sends 1 if already collected,
                // else 0, like sends 3 or 2, and follow sends 5 or 4 by the same rule.
                // holder.layoutPosition is read when tapped, so it stays current even if rows
                // moved after binding.
                itemView.findViewById<AppCompatTextView>(R.id.btn_collect).setOnClickListener {
                    onItemClickListener?.invoke(
                        holder.itemView,
                        holder.layoutPosition,
                        if (item.is_collect) 1 else 0,
                        item
                    )
                }
                itemView.findViewById<AppCompatTextView>(R.id.tv_like_count).setOnClickListener {
                    onItemClickListener?.invoke(
                        holder.itemView,
                        holder.layoutPosition,
                        if (item.is_like) 3 else 2,
                        item
                    )
                }
                itemView.findViewById<AppCompatTextView>(R.id.btn_attention).setOnClickListener {
                    onItemClickListener?.invoke(
                        holder.itemView,
                        holder.layoutPosition,
                        if (item.is_attention) 5 else 4,
                        item
                    )
                }
                // Avatar and user name both send 8, and the more button sends 6, with no state
                // attached.
                itemView.findViewById<AppCompatImageView>(R.id.user_img).setOnClickListener {
                    onItemClickListener?.invoke(
                        holder.itemView,
                        holder.layoutPosition,
                        8,
                        item
                    )
                }
                itemView.findViewById<AppCompatTextView>(R.id.tv_user_name).setOnClickListener {
                    onItemClickListener?.invoke(
                        holder.itemView,
                        holder.layoutPosition,
                        8,
                        item
                    )
                }
                itemView.findViewById<AppCompatImageButton>(R.id.btn_more).setOnClickListener {
                    onItemClickListener?.invoke(
                        holder.itemView,
                        holder.layoutPosition,
                        6,
                        item
                    )
                }
            }

            is ViewHolderIdea -> {
                // Idea rows repeat the regular-row header logic with their own view ids.
                if (item.student_id == userId) {
                    itemView.findViewById<AppCompatTextView>(R.id.btn_idea_attention).visibility = View.GONE
                    ImageLoader.loadHeadImage(
                        itemView.context,
                        UserInfoLiveData.value?.head_photo,
                        itemView.findViewById(R.id.idea_user_img)
                    )
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.btn_idea_attention).visibility = View.VISIBLE
                    ImageLoader.loadHeadImage(
                        itemView.context,
                        item.headPhoto,
                        itemView.findViewById(R.id.idea_user_img)
                    )
                }
                itemView.findViewById<AppCompatTextView>(R.id.view_idea_topping).visibility =
                    if (item.isTop) View.VISIBLE else View.INVISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tv_idea_user_name).text = item.nickname
                itemView.findViewById<AppCompatTextView>(R.id.tv_idea_time).text = TimeUtils.formatTimeAgo(item.create_time)
                if (item.is_attention) {
                    itemView.findViewById<AppCompatTextView>(R.id.btn_idea_attention).text = "已关注"
                    itemView.findViewById<AppCompatTextView>(R.id.btn_idea_attention).isSelected = item.is_attention
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.btn_idea_attention).text = "+关注"
                    itemView.findViewById<AppCompatTextView>(R.id.btn_idea_attention).isSelected = item.is_attention
                }
                // The content view is reconfigured on every bind: it folds after 5 lines with a
                // color_blue unfold label, and its fold-span click opens the post detail for
                // post_id.
                itemView.findViewById<FolderTextView>(R.id.tv_idea_content).apply {
                    setFoldLine(5)
                    setIsClick(false)
                    setUnfoldText("阅读全文")
                    setFoldColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_blue
                        )
                    )
                    mFolderSpanClickListener = {
                        InvitationDetailActivity.launch(
                            itemView.context,
                            item.post_id
                        )
                    }
                }
                // Idea text is the optional '#theme#' with an IdeaThemeSpan followed by the
                // content with an IdeaContentSpan and highlighting; unlike regular rows, the
                // content span is added whether or not a theme exists.
                val builder = SpannableStringBuilder()
                if (!item.theme_name.isNullOrEmpty()) {
                    val content = "#${item.theme_name}#"
                    builder.append(SpannableString(content).also {
                        it.setSpan(
                            IdeaThemeSpan(itemView, this, holder, item, position),
                            0,
                            content.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    })
                }
                val spannable = SpannableString(item.content ?: "")
                spannable.setSpan(
                    IdeaContentSpan(itemView, this, holder, item, position),
                    0,
                    item.content?.length ?: 0,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append(
                    applyHighlight(
                        spannable,
                        keyword
                    )
                )
                // The composed builder goes through EmojiUtils and is shown with
                // LinkMovementMethod so that both spans receive taps.
                itemView.findViewById<FolderTextView>(R.id.tv_idea_content).also {
                    it.movementMethod = LinkMovementMethod.getInstance()
                }.text = EmojiUtils.addEmojisToBuilder(
                    itemView.context,
                    itemView.findViewById<FolderTextView>(R.id.tv_idea_content),
                    builder
                )
                // Image count picks the grid width and the column count together: 1 image gives
                // half the content width with 1 column, 2 or 4 give two thirds with 2 columns (a
                // 2×2 grid for 4), and 3, 5 or more use the full width with 3 columns.
                val imgs = item.imgs
                if (!imgs.isNullOrEmpty()) {
                    when (imgs.size) {
                        1 -> {
                            // The content view's width is known only after layout, so these
                            // resizes are posted to it rather than applied now.
                            itemView.findViewById<FolderTextView>(R.id.tv_idea_content).post(
                                IdeaHalfWidthRunnable(itemView)
                            )
                        }

                        2, 4 -> {
                            itemView.findViewById<FolderTextView>(R.id.tv_idea_content).post(
                                IdeaTwoThirdsWidthRunnable(itemView)
                            )
                        }

                        else -> {
                            // Full width needs no measured size, so it is set directly; this also
                            // resets a width left by a recycled row that had 1, 2 or 4 images.
                            itemView.findViewById<RecyclerView>(R.id.rl_idea_img).apply {
                                val params = layoutParams
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                                layoutParams = params
                            }
                        }
                    }

                    // The span count mirrors the width chosen above, and a new GridLayoutManager
                    // is set on every bind.
                    itemView.findViewById<RecyclerView>(R.id.rl_idea_img).layoutManager = GridLayoutManager(
                        itemView.context, when (imgs.size) {
                            1 -> 1
                            2, 4 -> 2
                            else -> 3
                        }
                    )
                    // A new ImgAdapter is created on each bind for this post's image list.
                    itemView.findViewById<RecyclerView>(R.id.rl_idea_img).adapter =
                        ImgAdapter(itemView.context, imgs)
                    itemView.findViewById<RecyclerView>(R.id.rl_idea_img).visibility = View.VISIBLE
                } else {
                    // Hiding the grid when there are no images keeps a recycled row from showing
                    // the previous post's pictures.
                    itemView.findViewById<RecyclerView>(R.id.rl_idea_img).visibility = View.GONE
                }
                itemView.findViewById<AppCompatTextView>(R.id.tv_idea_section).text = item.plate_name
                itemView.findViewById<AppCompatTextView>(R.id.tv_idea_section).setOnClickListener(
                    IdeaSectionClickListener(
                        itemView,
                        this,
                        holder,
                        item,
                        position
                    )
                )
                // Counters and action codes match the regular layout: collect 1/0, like 3/2,
                // follow 5/4, avatar and name 8, more 6.
                itemView.findViewById<AppCompatTextView>(R.id.btn_idea_collect).isSelected = item.is_collect
                itemView.findViewById<AppCompatTextView>(R.id.tv_idea_comment_num).text =
                    item.comment_count.toString()
                itemView.findViewById<AppCompatTextView>(R.id.tv_idea_like_count).isSelected = item.is_like
                itemView.findViewById<AppCompatTextView>(R.id.tv_idea_like_count).text = item.like_count.toString()
                itemView.findViewById<AppCompatTextView>(R.id.btn_idea_collect).setOnClickListener {
                    onItemClickListener?.invoke(
                        holder.itemView,
                        holder.layoutPosition,
                        if (item.is_collect) 1 else 0,
                        item
                    )
                }
                itemView.findViewById<AppCompatTextView>(R.id.tv_idea_like_count).setOnClickListener {
                    onItemClickListener?.invoke(
                        holder.itemView,
                        holder.layoutPosition,
                        if (item.is_like) 3 else 2,
                        item
                    )
                }
                itemView.findViewById<AppCompatTextView>(R.id.btn_idea_attention).setOnClickListener {
                    onItemClickListener?.invoke(
                        holder.itemView,
                        holder.layoutPosition,
                        if (item.is_attention) 5 else 4,
                        item
                    )
                }
                itemView.findViewById<AppCompatImageView>(R.id.idea_user_img).setOnClickListener {
                    onItemClickListener?.invoke(
                        holder.itemView,
                        holder.layoutPosition,
                        8,
                        item
                    )
                }
                itemView.findViewById<AppCompatTextView>(R.id.tv_idea_user_name).setOnClickListener {
                    onItemClickListener?.invoke(
                        holder.itemView,
                        holder.layoutPosition,
                        8,
                        item
                    )
                }
                itemView.findViewById<AppCompatImageButton>(R.id.btn_idea_more).setOnClickListener {
                    onItemClickListener?.invoke(
                        holder.itemView,
                        holder.layoutPosition,
                        6,
                        item
                    )
                }
            }
        }
        // A row tap sends action code 7 for every layout, and it is the only action a pinned row
        // has.
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(holder.itemView, holder.layoutPosition, 7, item) }
    }

    /**
     * The holders only mark which layout a row uses; all view lookups happen in the bind methods
     * through findViewById.
     */
    class ViewHolderTop(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolderIdea(itemView: View) : RecyclerView.ViewHolder(itemView)

}

package com.welvozo.dnwx.bean

/**
 * Like, follow, collect and comment fields are var, so changing them also changes equals and
 * hashCode; avoid mutating one stored in a hash set.
 */
data class InvitationList(
    val post_id : String, //帖子ID
    val nickname: String, //用户昵称
    val student_id: String, //用户ID
    val type: Int, //类型
    val cover: String?, //封面图
    val headPhoto: String,//用户头像
    val isTop : Boolean,
    val title: String?,//标题
    val content: String?,//内容
    val plate_id: String,//板块id
    val plate_name: String,//板块名称
    val theme_id: String,//主题ID
    val theme_name: String?,//主题名称
    var is_attention: Boolean,//是否关注
    var like_count: Int,//点赞数
    var is_like: Boolean,//是否点赞
    val collect_count: String,//收藏数
    var is_collect: Boolean,//是否收藏
    var comment_count: Int,//评论数
    val create_time: String,//创建时间
    val imgs: List<String>?,//图片
    val post_type: Int,//帖子类型
    val read_count: String,//查看数
    val state: Int ,// 状态
)

/*
 * Carries four non-null counters for unread or new community notices.
 */
package com.welvozo.dnwx.bean

data class CommunityNotice(
    val comment_unread_count: Int,       //评论未读数
    val like_unread_count: Int,          //赞未读数
    val attention_unread_count: Int,     //新关注数
    val collect_unread_count: Int        //新收藏数
)

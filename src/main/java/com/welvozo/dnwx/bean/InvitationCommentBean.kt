/*
 * Groups comment totals with a nullable list of top-level InvitationComment entries.
 */
package com.welvozo.dnwx.bean

data class InvitationCommentBean(
 val total_comment_count: Int,      //总评论数量
 val comment_count: Int,            //本轮评论
 val count: Int,                    //一级评论数量
 val list: ArrayList<InvitationComment>?)

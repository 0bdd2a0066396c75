/*
 * Holds a community user's profile with every count typed as String rather than a number, and with
 * photo and signature allowed to be null.
 */
package com.welvozo.dnwx.bean

data class CommunityUserInfoBean(
    val id: String,                     //中介用户id
    val nickname: String,               //中介用户昵称
    val headPhoto: String?,              //中介用户头像
    val signature: String?,              //中介用户个性签名
    val fans_count: String,             //中介用户粉丝数量
    val attention_count: String,        //中介用户关注数量
    val post_count: String,             //中介用户发帖数量
    val collect_count: String,          //中介用户收藏数量
    val is_attention: Boolean           //我对他/她是否关注好友
)

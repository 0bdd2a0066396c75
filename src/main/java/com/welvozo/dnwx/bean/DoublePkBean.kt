/*
 * Immutable, Java-serializable data class whose non-null fields include a nested MatchingUser and
 * a list of Options.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

/**
 * Serializing an instance throws NotSerializableException unless MatchingUser and Options are also
 * Serializable.
 */
data class DoublePkBean(
    val response_id: String,
    val event: Int,
    val user_id: String,
    val wait_interval: Int,
    val room_id: String,
    val topic_id: String,
    val topic_num: Int,
    val topic_score: Int,
    val matching_user: MatchingUser,
    val title: String,
    val step: String,
    val options: List<Options>,
    val answer_option: String,
    val option: String,
    val msg: String,
    val answer: String,
    val score: Int,
    val sheet_id:String,
    val pk_id:String,
) : Serializable

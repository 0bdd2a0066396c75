/*
 * Immutable holder for one PK result, grouping the player's own figures, the rival's name, image,
 * score and time, and a share URL.
 */
package com.welvozo.dnwx.bean

/**
 * Counts are Strings while energy and scores are Ints, so arithmetic on counts needs parsing
 * first.
 */
data class PkResultBean(
  //自己
  val pk_id: String,
  val sheet_id: String,
  val nick_name: String,
  val img_url: String,
  val pk_type: String,
  val pk_result: Int,
  val use_second: Long,
  val dan_name: String,
  val star_count: Float,
  val star_state: Int,
  val total_count: String,
  val done_count: String,
  val right_count: String,
  val total_energy: Int,
  val get_energy: Int,
  val total_score: Int,
  val subject_id: String,
  val subject_name: String,

  //对手
  val rival_nick_name: String,
  val rival_img_url: String,
  val is_up: Boolean,
  val rival_total_score: Int,
  val rival_use_second: Long,

  //分享
  val android_url: String

)

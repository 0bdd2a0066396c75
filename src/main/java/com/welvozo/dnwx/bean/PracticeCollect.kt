/*
 * Named entry pairing a String total_count with an Int collect_count.
 */
package com.welvozo.dnwx.bean

data class PracticeCollect(
  val name: String,
  val value: String,
  val total_count: String,
  val collect_count: Int
)

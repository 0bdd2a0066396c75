/*
 * Wraps PracticeCollect entries and random_count; the list is mutable in place.
 */
package com.welvozo.dnwx.bean

data class PracticeCollectBean(
  val random_count: String,
  val list: MutableList<PracticeCollect>
)

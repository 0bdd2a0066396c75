/*
 * Pairs one PkRankingBean, my_grade, with a list of PkRankingBean entries.
 */
package com.welvozo.dnwx.bean

data class PkRankingListBean(
    val my_grade: PkRankingBean,
    val grade_list: List<PkRankingBean>
)

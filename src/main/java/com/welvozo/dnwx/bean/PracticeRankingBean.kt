/*
 * Pairs the my_grade RankingBean with a grade_list of RankingBean entries.
 */
package com.welvozo.dnwx.bean

data class PracticeRankingBean(val my_grade:RankingBean, val grade_list:List<RankingBean>)

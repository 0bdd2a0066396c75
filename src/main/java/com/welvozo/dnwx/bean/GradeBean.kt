/*
 * Groups a read-only list of TestResultList items under one grade_date string.
 */
package com.welvozo.dnwx.bean

data class GradeBean(val grade_date: String, val item_list: List<TestResultList>)

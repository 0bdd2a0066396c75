/*
 * Immutable record of a name, an integer sex code, a phone string and a GradeBean list.
 */
package com.welvozo.dnwx.bean

data class TestResultBean(
    val name: String,
    val sex: Int,
    val phone: String,
    val grade: List<GradeBean>
)

/*
 * Serializable holder pairing a PaperBean with its SubjectList entries and a count stored apart
 * from the list.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class SubjectListBean(
    val count: Int,
    val paper: PaperBean,
    val list: List<SubjectList>
) : Serializable

/*
 * Serializable category holding id, name, pid and its PracticeClassify children.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class PracticeClassifyBean(val id: String, val name: String, val pid: String, val children: List<PracticeClassify>) : Serializable

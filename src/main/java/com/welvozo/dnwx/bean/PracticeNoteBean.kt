/*
 * Pairs a count string with a list of PracticeNote entries.
 */
package com.welvozo.dnwx.bean

data class PracticeNoteBean(val count: String, val list:List<PracticeNote>)

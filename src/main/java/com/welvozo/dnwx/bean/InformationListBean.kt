/*
 * Pairs a list of InformationArticle items with a count stored as a String rather than a number.
 */
package com.welvozo.dnwx.bean

data class InformationListBean(
        val count: String,
        val list: List<InformationArticle>

)

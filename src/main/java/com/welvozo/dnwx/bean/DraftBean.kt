/*
 * Immutable data class in which every field, including the LocalMedia image list, may be null.
 */
package com.welvozo.dnwx.bean

import com.luck.picture.lib.entity.LocalMedia

data class DraftBean(
    val content: String?,
    val imgs: List<LocalMedia>?,
    val topicName: String?,
    val topicId: String?,
    val sectionName: String?,
    val sectionId: String?
)

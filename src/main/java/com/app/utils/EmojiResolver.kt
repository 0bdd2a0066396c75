/*
 * Holds one lazily built EmojiResolver that maps bracketed emoji codes to drawable resources.
 * EmojiUtils looks codes up here, and unknown codes give 0.
 */
package com.app.utils

import com.welvozo.dnwx.R

/**
 * The emojis the app offers, from the code written into text (e.g. "[微笑]") to its image.
 */
class EmojiResolver private constructor() {

    /**
     * A linked map keeps insertion order, so iterating emojiMap yields the codes in the order
     * written here.
     */
    val emojiMap: Map<String, Int> = linkedMapOf(
        "[微笑]" to R.drawable.base_emoji_01,
        "[大笑]" to R.drawable.base_emoji_02,
        "[害羞]" to R.drawable.base_emoji_03,
        "[流泪]" to R.drawable.base_emoji_04,
        "[生气]" to R.drawable.base_emoji_05,
        "[点赞]" to R.drawable.base_emoji_06,
        "[爱心]" to R.drawable.base_emoji_07
    )

    /**
     * The image of code, or 0 when code is no known emoji.
     */
    fun getEmojiResId(code: String): Int = emojiMap[code] ?: 0

    fun getResId(code: String): Int = getEmojiResId(code)

    fun getResourceId(code: String): Int = getEmojiResId(code)

    companion object {
        // The instance is built on the first getInstance call. The default lazy mode is
        // synchronized, so all threads share that one instance.
        private val resolver by lazy { EmojiResolver() }

        fun getInstance(): EmojiResolver = resolver
    }
}

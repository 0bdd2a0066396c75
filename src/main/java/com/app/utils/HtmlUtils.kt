/*
 * Strips or rewrites HTML markup in strings with regular expressions; each function works
 * independently on its input and returns a new string. removeHtmlTags keeps a few layout tags and
 * trims both ends, and removeAllTags drops every tag. cleanRichText removes empty width and height
 * attributes and then turns paragraphs into spans.
 */
package com.app.utils

import java.util.regex.Matcher
import java.util.regex.Pattern

object HtmlUtils {

    /**
     * Returns the object itself, so callers reading instance reach the same singleton.
     */
    val instance: HtmlUtils
        get() = this

    private var htmlPattern = "<[^>]+>"

    // Removes every tag except img, p, span and br, then trims surrounding whitespace
    fun removeHtmlTags(str: String): String {
        // The negative lookahead tests only how the tag name begins, so tags such as <pre> also
        // survive, while </br> is removed.
        var patternContent =
            "(?!<(img|p|span|br|/p|/span|/img).*?>)<.*?>"
        val pattern = Pattern.compile(patternContent, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(str)
        val charSequence: CharSequence = matcher.replaceAll("")
        // Trims from both ends every char at or below a space; an empty or all-blank result gives
        // an empty string, because start moves past end.
        var start = 0
        var end = charSequence.length - 1
        var startTrim = false
        while (start <= end) {
            val selectedChar = if (!startTrim) {
                charSequence[start]
            } else {
                charSequence[end]
            }
            val isWhiteSpace = selectedChar <= ' '
            if (!startTrim) {
                if (!isWhiteSpace)
                    startTrim = true
                else
                    start++
            } else {
                if (!isWhiteSpace)
                    break
                else
                    end--
            }
        }
        return charSequence.subSequence(start, end + 1).toString()
    }

    fun removeAllTags(strHtml: String): String {
        val pattern =
            Pattern.compile(htmlPattern, Pattern.CASE_INSENSITIVE)
        val matcher: Matcher = pattern.matcher(strHtml)
        return matcher.replaceAll("")
    }

    fun convertParagraphToSpan(str: String): String {
        // The lookahead requires whitespace, > or / after p, so <pre> is left alone.
        return str.replace(Regex("<p(?=[\\s>/])"), "<span")
            .replace("/p>", "/span>")
    }

    fun cleanRichText(str: String): String {
        var richText = str
        richText = richText.replace("width=\"\"", "")
        richText = richText.replace("height=\"\"", "")
        richText = convertParagraphToSpan(richText)
        return richText
    }

    fun formatRichText(str: String): String = cleanRichText(str)

    fun removeEmptySizeAttrs(str: String): String {
        var richText = str
        richText = richText.replace("width=\"\"", "")
        richText = richText.replace("height=\"\"", "")
        return richText
    }
}

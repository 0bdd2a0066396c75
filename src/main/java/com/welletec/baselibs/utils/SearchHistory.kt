/*
 * Kept as one JSON array string that is parsed on each read and rewritten on each change.
 */
package com.welletec.baselibs.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The last search keywords, newest first, kept in the preferences. Searching a keyword again
 * moves it to the front.
 */
class SearchHistory private constructor() {

    private var stored: String by Preference("search_history", "")

    fun getAll(): List<String> =
        if (stored.isEmpty()) emptyList()
        else Gson().fromJson(stored, object : TypeToken<List<String>>() {}.type)

    fun add(keyword: String) {
        if (keyword.isEmpty()) return
        // Example: with [b, a] stored, adding a gives [a, b]; an eleventh distinct keyword pushes
        // out the oldest.
        val list = listOf(keyword) + getAll().filter { it != keyword }
        stored = Gson().toJson(list.take(MAX))
    }

    fun clear() {
        stored = ""
    }

    companion object {
        private const val MAX = 10

        /**
         * Created eagerly. All callers share it and the same preference key.
         */
        val INSTANCE = SearchHistory()
    }
}

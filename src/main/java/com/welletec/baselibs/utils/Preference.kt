/*
 * Each read picks the SharedPreferences getter by the runtime type of default, and each write
 * picks the putter by the type of the value. A default that is null or of an unsupported type
 * throws on read. Reading a key that was stored under another type throws from SharedPreferences.
 */
package com.welletec.baselibs.utils

import android.content.Context
import android.content.SharedPreferences
import com.welletec.baselibs.BaseApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored in the app's SharedPreferences under name, reading default while unset.
 * Supports String, Int, Long, Float and Boolean. The preferences are opened on each read or
 * write, so a delegate may be created before the application is.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        @Suppress("UNCHECKED_CAST")
        return with(prefs) {
            // Example: Preference("count", 0) reads getInt("count", 0) and returns 0 until a value
            // is written.
            when (default) {
                is String -> getString(name, default)
                is Int -> getInt(name, default)
                is Long -> getLong(name, default)
                is Float -> getFloat(name, default)
                is Boolean -> getBoolean(name, default)
                else -> throw IllegalArgumentException("Unsupported preference type")
            }
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(prefs.edit()) {
            when (value) {
                is String -> putString(name, value)
                is Int -> putInt(name, value)
                is Long -> putLong(name, value)
                is Float -> putFloat(name, value)
                is Boolean -> putBoolean(name, value)
                else -> throw IllegalArgumentException("Unsupported preference type")
            }
            // apply writes to disk in the background, and the new value is readable at once.
            apply()
        }
    }

    companion object {
        private const val FILE_NAME = "dnwx_preferences"

        /**
         * getSharedPreferences caches the instance per name, so opening it on each access does not
         * reload the file.
         */
        private val prefs: SharedPreferences
            get() = BaseApplication.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        fun getAll(): Map<String, *> = prefs.all

        /**
         * After remove, the delegate for that key reads its default again.
         */
        fun remove(key: String) {
            prefs.edit().remove(key).apply()
        }
    }
}

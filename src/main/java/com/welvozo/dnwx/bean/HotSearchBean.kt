/*
 * Wraps a MutableList of keyword strings, so holders can add or remove entries in place.
 */
package com.welvozo.dnwx.bean

data class HotSearchBean(val keywords: MutableList<String>)

/*
 * Serializable pair of an option label and its text content.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class Options(val option: String, val content: String) : Serializable

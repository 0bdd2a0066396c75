/*
 * Serializable pair of product and course id strings, storable through Java object serialization.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class ToStudyBean(val product_id: String, val course_id: String) : Serializable

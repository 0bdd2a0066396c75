/*
 * Wraps a single alias string; as a plain class it gets no generated equals, hashCode or copy.
 */
package com.welvozo.dnwx.bean

class GTAliasBean(

    val alias: String

)

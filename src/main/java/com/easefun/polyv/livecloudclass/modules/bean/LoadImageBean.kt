/*
 * Holds an ArrayList of image strings, so holders can change its contents.
 */
package com.easefun.polyv.livecloudclass.modules.bean

data class LoadImageBean(
        val imgs:ArrayList<String>
)

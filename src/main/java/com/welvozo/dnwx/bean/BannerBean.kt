/*
 * Holds one banner entry's name, photo and link as non-null Strings.
 */
package com.welvozo.dnwx.bean

 data class BannerBean (
     val name:String,
     val photo:String,
     val link:String
 )

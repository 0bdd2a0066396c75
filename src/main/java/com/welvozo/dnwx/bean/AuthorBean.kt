/*
 * Pairs an author count with a nullable, mutable author list.
 */
package com.welvozo.dnwx.bean

//  文章作者
class AuthorBean(count: Int, list: MutableList<AuthorList>?) {
     val count: Int = count
     val list: MutableList<AuthorList>? = list
}

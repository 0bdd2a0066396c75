/*
 * Groups one course's name, id and image with its PolyvDownloadInfo entries; isSelect is the only
 * mutable field and defaults to 0.
 */
package com.welvozo.dnwx.bean

import com.example.polyv_sdk.bean.PolyvDownloadInfo

data class MyDownloadBean(val courseName: String,
                          val courseId: String,
                          val courseImg: String,
                          val nodeList: ArrayList<PolyvDownloadInfo>,
                          var isSelect: Int = 0)

/*
 * Row of time, subject name and score, all strings; only time can be reassigned.
 */
package com.welvozo.dnwx.bean

data class TestResultList(var time:String,val subject_name:String,val score:String)

/*
 * Carries one question entry with its course, chapter, asker and any feedback reply, all as
 * read-only values.
 */
package com.welvozo.dnwx.bean

 /**
  * Only feedback_content and feedback_time may be null; the other fields, including the
  * numeric-looking feedback_count, are non-null Strings.
  */
 data class BackQuizList(  val question_id: String,
                            val course_id: String,
                            val chapter_id: String,
                            val course_name: String,
                            val chapter_name: String,
                            val course_img: String,
                            val question_content: String,
                            val feedback_content: String?,
                            val question_time: String,
                            val questioner: String,
                            val questioner_img: String,
                            val feedback_count:String,
                            val feedback_time : String?)

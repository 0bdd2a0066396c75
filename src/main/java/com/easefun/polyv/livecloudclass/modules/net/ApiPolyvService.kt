/*
 * Declares the Retrofit endpoints the live class module uses for course details, recommendations,
 * banner links, study records, notes, favourites, questions, chapter ratings and image upload.
 * Every call returns an RxJava Single around the shared BaseBean envelope, so nothing is sent
 * until a caller subscribes. GET endpoints take one query value. Most POST endpoints take a
 * ready-made RequestBody whose format the caller decides.
 */
package com.easefun.polyv.livecloudclass.modules.net

import com.welletec.baselibs.base.BaseBean
import com.easefun.polyv.livecloudclass.modules.bean.BookStoreLinkBean
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.LoadImageBean
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiPolyvService {

    @GET("api/app/product/getqualityrecommendproducts")
    fun getRecommendCourse(@Query("pid") pid: String): Single<BaseBean<List<RecommendCourseBean>>>

    /**
     * Both course detail calls decode into CourseDetailBean but look the course up differently:
     * this one sends course_id, the next one sends node_id.
     */
    @GET("api/app/course/getcoursedetail")
    fun getFreeCourseDetail(@Query("course_id") pid: String): Single<BaseBean<CourseDetailBean>>

    @GET("api/app/course/getcourseintroandlecturenote")
    fun getCourseDetail(@Query("node_id") pid: String): Single<BaseBean<CourseDetailBean>>

    @GET("api/app/banner/getbannerlist")
    fun getBookStoreLink(@Query("another_name") pid: String): Single<BaseBean<List<BookStoreLinkBean>>>

    /**
     * The study calls that change data decode their payload as Any, so callers can read only the
     * BaseBean envelope, not a typed result.
     */
    @POST("api/app/study/updatestudyrecord")
    fun addLookRecord(@Body body: RequestBody):Single<BaseBean<Any>>

    @POST("api/app/study/updatestudynote")
    fun changeNote(@Body body: RequestBody):Single<BaseBean<Any>>

    @POST("api/app/study/delnote")
    fun deleteNote(@Body body: RequestBody):Single<BaseBean<Any>>

    @POST("api/app/study/cancelcollectioncourse")
    fun cancelCollectCourse(@Body body: RequestBody):Single<BaseBean<Any>>

    @POST("api/app/study/collectioncourse")
    fun collectCourse(@Body body: RequestBody):Single<BaseBean<Any>>

    @POST("api/app/study/installquestions")
    fun addQuiz(@Body body: RequestBody):Single<BaseBean<Any>>

    @POST("api/app/study/installstudynote")
    fun addNote(@Body body: RequestBody):Single<BaseBean<Any>>

    @POST("api/app/study/notepagelist")
    fun getNoteList(@Body body: RequestBody):Single<BaseBean<List<MyNoteBean>>>

    //提交章节评价
    @POST("api/app/study/evaluationdirectorynode")
    fun evaluateChapter(@Body body: RequestBody): Single<BaseBean<Any>>


    /**
     * Form encoded: Retrofit sends each list element as a repeated imgs_base64 field rather than
     * as one joined value.
     */
    @FormUrlEncoded
    @POST("api/store/ors/UploadImagesBase")
    fun upLoadImage(@Field("imgs_base64") imgs_base64:ArrayList<String>):Single<BaseBean<LoadImageBean>>

}

/*
 * Declares the app's server API for Retrofit: each method binds one HTTP method and a path,
 * relative to the Retrofit base URL, to an RxJava Single that emits one decoded response or an
 * error. Inputs take three shapes: GET calls pass values as URL query parameters, most POST calls
 * send a RequestBody the caller has already built, and requestToken and upLoadImage send
 * form-encoded fields. Each result except getStudentSignRecord's arrives inside a BaseBean
 * envelope. The interface keeps no state and imposes no call order; extra headers, serialization
 * and threading come from the Retrofit and OkHttp setup that creates it.
 */
package com.welvozo.dnwx.net

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.bean.UserInfoBean
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.welvozo.dnwx.bean.AgreementBean
import com.welvozo.dnwx.bean.AlertNoticeBean
import com.welvozo.dnwx.bean.AppEditionBean
import com.welvozo.dnwx.bean.AssessReportBean
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.bean.BackCommentBean
import com.welvozo.dnwx.bean.BackQuizBean
import com.welvozo.dnwx.bean.BannerBean
import com.welvozo.dnwx.bean.CartBean
import com.welvozo.dnwx.bean.ChatMsgBean
import com.welvozo.dnwx.bean.CollectCourseBean
import com.welvozo.dnwx.bean.CollectInformationBean
import com.welvozo.dnwx.bean.CollectProductBean
import com.welvozo.dnwx.bean.CommentBean
import com.welvozo.dnwx.bean.CommunityPlateBean
import com.welvozo.dnwx.bean.CommunityUserInfoBean
import com.welvozo.dnwx.bean.CouponBean
import com.welvozo.dnwx.bean.CourseAnswerBean
import com.welvozo.dnwx.bean.CourseFileBean
import com.welvozo.dnwx.bean.CourseInteractBean
import com.welvozo.dnwx.bean.CourseQuizBean
import com.welvozo.dnwx.bean.DayCountBean
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.EveryDayPkBean
import com.welvozo.dnwx.bean.ExamReportBean
import com.welvozo.dnwx.bean.FeedBackTypeBean
import com.welvozo.dnwx.bean.FreeCourseBean
import com.welvozo.dnwx.bean.GTAliasBean
import com.welvozo.dnwx.bean.HotCourseBean
import com.welvozo.dnwx.bean.HotSearchBean
import com.welvozo.dnwx.bean.HotTopicBean
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.bean.InformationDetailBean
import com.welvozo.dnwx.bean.InformationListBean
import com.welvozo.dnwx.bean.InformationTabBean
import com.welvozo.dnwx.bean.IntellectPracticeBean
import com.welvozo.dnwx.bean.InvitationBean
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationCommentBean
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.bean.LearnRecordBean
import com.welvozo.dnwx.bean.LearnRecordDetailBean
import com.welvozo.dnwx.bean.LearnStatisticsBean
import com.welvozo.dnwx.bean.LearnWeeklyBean
import com.welvozo.dnwx.bean.LikeBean
import com.welvozo.dnwx.bean.LoadImageBean
import com.welvozo.dnwx.bean.LoginBean
import com.welvozo.dnwx.bean.MyAnswerBean
import com.welvozo.dnwx.bean.MyCourseBean
import com.welvozo.dnwx.bean.MyFeedBackBean
import com.welvozo.dnwx.bean.NewsBean
import com.welvozo.dnwx.bean.NoticeBean
import com.welvozo.dnwx.bean.NoticeNumBean
import com.welvozo.dnwx.bean.OnLineAskBean
import com.welvozo.dnwx.bean.OnLineAskInfoBean
import com.welvozo.dnwx.bean.OrderBean
import com.welvozo.dnwx.bean.OrderDetailBean
import com.welvozo.dnwx.bean.OrderPreviewBean
import com.welvozo.dnwx.bean.PayInfoBean
import com.welvozo.dnwx.bean.PkRankingListBean
import com.welvozo.dnwx.bean.PkRecordBean
import com.welvozo.dnwx.bean.PkResultBean
import com.welvozo.dnwx.bean.PracticeCollectBean
import com.welvozo.dnwx.bean.PracticeNoteBean
import com.welvozo.dnwx.bean.PracticeRankingBean
import com.welvozo.dnwx.bean.PracticeRecordBean
import com.welvozo.dnwx.bean.PracticeTypeBean
import com.welvozo.dnwx.bean.ProductBean
import com.welvozo.dnwx.bean.ProductCategoryBean
import com.welvozo.dnwx.bean.ProductCommentBean
import com.welvozo.dnwx.bean.ProductCourseBean
import com.welvozo.dnwx.bean.ProductDetailBean
import com.welvozo.dnwx.bean.ProductOutlineBean
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.bean.ReplyBean
import com.welvozo.dnwx.bean.SearchBean
import com.welvozo.dnwx.bean.SectionBean
import com.welvozo.dnwx.bean.SignInBean
import com.welvozo.dnwx.bean.SignInRecordBean
import com.welvozo.dnwx.bean.StudentPkInfoBean
import com.welvozo.dnwx.bean.StudyCourseBean
import com.welvozo.dnwx.bean.StudyProductBean
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.bean.SubmitOrderBean
import com.welvozo.dnwx.bean.SystemNoticeBean
import com.welvozo.dnwx.bean.SystemSetBean
import com.welvozo.dnwx.bean.TargetRemindBean
import com.welvozo.dnwx.bean.TestResultBean
import com.welvozo.dnwx.bean.TopicDetailBean
import com.welvozo.dnwx.bean.WeeklyCourseBean
import com.welvozo.dnwx.bean.WxLoginBean
import com.welvozo.dnwx.bean.ZBCalenderBean

import io.reactivex.Single

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * POSTs a RequestBody the caller has already serialized; Retrofit passes a RequestBody
     * parameter through unchanged, with its own media type and no converter, so the field names
     * the server expects are fixed only by the code that builds the body. The payload type is Any,
     * so the call yields no typed data, only the BaseBean envelope. The email counterparts of
     * these verification calls live under api/app/email rather than api/app/sms.
     */
    @POST("api/app/sms/sendverifycodetophone")
    fun sendVerifyCodeToPhone(@Body body: RequestBody): Single<BaseBean<Any>>


    /**
     * Same request shape as sendVerifyCodeToPhone but a separate path under api/app/sms. Paths in
     * this interface are not unique per method: sendLoginVerifyCode and sendLoginSmsCode both POST
     * to api/app/sms/loginsendverifycode, and updateStudentInfo, updateStudent and
     * updateStudentProfile all POST to api/app/student/updatestudent, so changing one method's
     * path does not move its twins.
     */
    @POST("api/app/sms/sendverifycodetostudent")
    fun sendVerifyCodeToStudent(@Body body: RequestBody): Single<BaseBean<Any>>

    /**
     * 根据客户端Id获取别名
     */
    @GET("api/app/msgsend/getmsgsendalias")
    fun getMsgSendAlias(
        @Query("client_id") client_id: String,
        @Query("system_type") system_type: String,
        @Query("brand") brand: String,
        @Query("model_number") model_number: String,
        @Query("size") size: String,
        @Query("mid") mid: String
    ): Single<BaseBean<GTAliasBean>>

    /**
     * 登录获取token
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("connect/token")
    fun requestToken(
        @Field("grant_type") grant_type: String,
        @Field("client_id") client_id: String,
        @Field("client_secret") client_secret: String,
        @Field("username") username: String,
        @Field("password") password: String?,
        @Header("externalkey") externalkey: String?
    ): Single<BaseBean<LoginBean>>

    /**
     * 获取轮播图
     */
    @GET("api/app/banner/getbannerlist")
    fun getBannerList(): Single<BaseBean<List<BannerBean>>>

    /**
     * 获取未读消息数量
     */
    @GET("api/app/operatemsg/getunreadmsginfo")
    fun getUnreadMsgInfo(): Single<BaseBean<NoticeNumBean>>

    /**
     * 获取通知列表
     */
    @POST("api/app/notice/noticepagelist")
    fun getNoticePageList(
        @Body body: RequestBody
    ): Single<BaseBean<List<NoticeBean>>>

    /**
     * 提交APP错误反馈
     */
    @POST("api/app/errorfeedback/adderrorfeedback")
    fun addErrorFeedback(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取弹窗公告图片
     */
    @GET("api/app/systemnotice/getalertnoticeimg")
    fun getAlertNotice(): Single<BaseBean<AlertNoticeBean>>

    /**
     * 获取试卷知识点分类
     */
    @GET("api/app/exampaper/getpointlist")
    fun getPointList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("subject_id") subject_id: String,
        @Query("topic_category_type") topic_category_type: String
    ): Single<BaseBean<IntellectPracticeBean>>


    /**
     * 根据系统客户端类型获取系统通知
     */
    @GET("api/app/systemnotice/getsystemnotice")
    fun getSystemNotice(
        @Query("sys_client_type") sys_client_type: Int
    ): Single<BaseBean<List<SystemNoticeBean>>>


    //注册
    @POST("api/app/student/registerstudent")
    fun registerStudent(@Body body: RequestBody): Single<BaseBean<Any>>

    //获取登录短信
    @POST("api/app/sms/loginsendverifycode")
    fun sendLoginVerifyCode(@Body body: RequestBody): Single<BaseBean<Any>>

    //微信登录是否已绑定手机号
    @POST("api/app/student/wxloginisbindphone")
    fun checkWxLoginBindPhone(@Body body: RequestBody): Single<BaseBean<WxLoginBean>>

    //获取手机登录信息
    @POST("api/app/student/phonelogininfo")
    fun getPhoneLoginInfo(@Body body: RequestBody): Single<BaseBean<WxLoginBean>>

    //微信绑定手机号
    @POST("api/app/student/wxloginbindphone")
    fun wxLoginBindPhone(@Body body: RequestBody): Single<BaseBean<WxLoginBean>>

    //添加登录记录
    @POST("api/app/loginrecord/addloginrecord")
    fun addLoginRecord(@Body body: RequestBody): Single<BaseBean<Any>>

    /**
     * 根据二级列表获取文章
     */
    @GET("api/app/article/getarticlelist")
    fun getArticleList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("article_category_id") article_category_id: String,
        @Query("channel") channel: String
    ): Single<BaseBean<InformationListBean>>

    /**
     * 获取文章分类列表
     */
    @GET("api/app/articlecategory/getarticlecategorylist")
    fun getArticleCategoryList(
        @Query("channel") channel: String
    ): Single<BaseBean<List<InformationTabBean>>>

    //点赞文章
    @POST("api/app/article/likearticle")
    fun likeArticle(@Body body: RequestBody): Single<BaseBean<Any>>

    //获取文章详情
    @GET("api/app/article/getarticledetail")
    fun getArticleDetail(
        @Query("article_id") article_id: String
    ): Single<BaseBean<InformationDetailBean>>

    //收藏文章
    @POST("api/app/article/collectarticle")
    fun collectArticle(@Body body: RequestBody): Single<BaseBean<Any>>

    //获取我的收藏文章列表
    @GET("api/app/article/getmycollectarticlelist")
    fun getMyCollectArticleList(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<CollectInformationBean>>


    //获取所有科目
    @GET("api/app/subjectcategory/getsubjectcategorytreelist")
    fun getSubjectCategoryTree(): Single<BaseBean<List<ProductTypeBean>>>

    //获取课堂测验
    @GET("api/app/exampaper/getexampapertopicpagelist")
    fun getExamPaperTopicPageList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("paper_id") paper_id: String
    ): Single<BaseBean<SubjectListBean>>


    //根据考试科目和章节获取试卷记录
    @GET("api/app/exampaper/getexampaperpagelist")
    fun getExamPaperPageList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("subject_id") subject_id: String,
        @Query("plate") plate: String
    ): Single<BaseBean<PracticeRecordBean>>

    //添加答题卡和答题内容
    @POST("api/app/answersheet/addanswersheet")
    fun addAnswerSheet(@Body body: RequestBody): Single<BaseBean<String>>


    //获取题目分类列表
    @GET("api/app/exampaper/gettopiccategorylist")
    fun getTopicCategoryList(
        @Query("topic_category_type") topic_category_type: String,
        @Query("point_id") point_id: String,
        @Query("subject_id") subject_id: String
    ): Single<BaseBean<List<PracticeTypeBean>>>

    //获取题目交卷统计
    @POST("api/app/answersheet/gettopicpointanalysis")
    fun getTopicPointAnalysis(
        @Body body: RequestBody
    ): Single<BaseBean<SubjectListBean>>

    //获取课程目录及进度
    @POST("api/app/course/directorynodelistbycourse")
    fun getDirectoryNodeListByCourse(
        @Body body: RequestBody
    ): Single<BaseBean<List<StudyLBCourseListBean>>>

    //获取直播日历
    @POST("api/app/course/getlivecalendar")
    fun getCalendar(
        @Body body: RequestBody
    ): Single<BaseBean<List<ZBCalenderBean>>>

    //按日获取直播课节
    @POST("api/app/course/getlivecalendarbyday")
    fun getChapters(
        @Body body: RequestBody
    ): Single<BaseBean<List<ChapterList>>>

    //获取当前目录的课件列表
    @POST("api/app/course/lecturenotesbycourse")
    fun getLectureNotesByCourse(
        @Body body: RequestBody
    ): Single<BaseBean<List<CourseFileBean>>>

    //保存学习记录
    @POST("api/app/study/updatestudyrecord")
    fun addLookRecord(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //修改笔记
    @POST("api/app/study/updatestudynote")
    fun changeNote(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //删除笔记
    @POST("api/app/study/delnote")
    fun deleteNote(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //提交课堂测验
    @POST("api/app/study/installquestions")
    fun addQuiz(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //获取笔记列表
    @POST("api/app/study/notepagelist")
    fun getNotePageList(
        @Body body: RequestBody
    ): Single<BaseBean<List<MyNoteBean>>>

    //学习记录
    @POST("api/app/study/getstudyhistory")
    fun getStudyHistory(
        @Body body: RequestBody
    ): Single<BaseBean<List<LearnRecordBean>>>

    //获取收藏的课程
    @POST("api/app/statistics/getstudentcollection")
    fun getStudentCollections(
        @Body body: RequestBody
    ): Single<BaseBean<List<CollectCourseBean>>>

    //获取学生的课程
    @POST("api/app/course/getstudentcourse")
    fun getStudentCourseList(): Single<BaseBean<List<MyCourseBean>>>

    //获取学生的商品
    @POST("api/app/course/studentproduct")
    fun getStudyProductList(): Single<BaseBean<List<StudyProductBean>>>

    //获取学习详情
    @GET("api/app/study/getstudydetails")
    fun getStudyDetails(
        @Query("course_id") course_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Single<BaseBean<List<LearnRecordDetailBean>>>

    //获取我的课程列表
    @POST("api/app/course/studentcourse")
    fun getStudyCourseList(
        @Body body: RequestBody
    ): Single<BaseBean<List<StudyCourseBean>>>

    //保存多条学习记录
    @POST("api/app/study/addstudyrecordlist")
    fun addStudyRecordList(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //获取课程内容
    @GET("api/app/course/getcourseintroandlecturenote")
    fun getCourseDetail(
        @Query("node_id") node_id: String
    ): Single<BaseBean<CourseDetailBean>>

    //收藏课程
    @POST("api/app/study/collectioncourse")
    fun collectCourse(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //取消收藏课程
    @POST("api/app/study/cancelcollectioncourse")
    fun cancelCollectCourse(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //批量取消收藏课程
    @POST("api/app/study/batchcancelcollectioncourse")
    fun batchCancelCollectCourse(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //获取PK排行
    @GET("api/app/answersheet/gettopicpkgrade")
    fun getTopicPkGrade(
        @Query("subject_id") subject_id: String,
        @Query("grade_type") grade_type: Int
    ): Single<BaseBean<PkRankingListBean>>

    //获取题目解析
    @GET("api/app/answersheet/getexamtopicanalysis")
    fun getExamTopicAnalysis(
        @Query("exam_topic_id") exam_topic_id: String,
    ): Single<BaseBean<SubjectListBean>>

    //获取PK状态
    @GET("api/app/exampaper/gettopicpkstate")
    fun getTopicPkState(
        @Query("subject_id") subject_id: String,
    ): Single<BaseBean<Int>>

    //添加答题记录
    @POST("api/app/study/installquestionsanswers")
    fun addAnswer(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //提交答题
    @POST("api/app/study/installanswersrequest")
    fun installAnswersRequest(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //评价目录节点
    @POST("api/app/study/evaluationdirectorynode")
    fun evaluateDirectoryNode(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //保存笔记
    @POST("api/app/study/installstudynote")
    fun installStudyNote(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //获取学习记录统计
    @POST("api/app/statistics/studystatisticsresponse")
    fun getStudyStatistics(): Single<BaseBean<LearnStatisticsBean>>

    /**
     * 搜索文章
     */
    @GET("api/app/article/getarticlelistforsearch")
    fun searchArticles(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("search_key") search_key: String
    ): Single<BaseBean<SearchBean>>

    /**
     * 获取免费课程列表
     */
    @GET("api/app/course/getfreecoursepage")
    fun getFreeCoursePage(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<FreeCourseBean>>


    /**
     * 获取免费课程分类
     */
    @GET("api/app/course/getfreecourseproductcategory")
    fun getFreeCourseProductCategories(
    ): Single<BaseBean<List<ProductTypeBean>>>


    /**
     * 根据课程标题进行搜索
     */
    @GET("api/app/course/getfreecoursesearch")
    fun searchFreeCoursesByKey(
        @Query("key") key: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<FreeCourseBean>>

    /**
     * 根据分类和排序搜索免费课程
     */
    @GET("api/app/course/getfreecoursesearch")
    fun searchFreeCourses(
        @Query("pid") pid: String,
        @Query("sort") sort: Int?,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<FreeCourseBean>>

    /**
     * 获取最新版本
     */
    @GET("api/app/renewal/getnewestrenewal")
    fun getAppEdition(
        @Query("renewal_type") renewal_type: Int
    ): Single<BaseBean<AppEditionBean>>

    /**
     * 提交反馈
     */
    @POST("api/app/studentfeedback/submitfeedback")
    fun submitFeedback(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 提交反馈
     */
    @POST("api/app/studentfeedback/submitfeedback")
    fun submitStudentFeedback(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //获取反馈类型
    @GET("api/app/studentfeedback/getfeedbacktypelist")
    fun getFeedbackTypeList(
    ): Single<BaseBean<List<FeedBackTypeBean>>>

    //获取反馈记录
    @GET("api/app/studentfeedback/getstudentfeedbackpage")
    fun getStudentFeedbackPage(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<MyFeedBackBean>>

    //绑定微信
    @POST("api/app/student/bindwechat")
    fun bindWechat(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //解绑微信
    @POST("api/app/student/unbindwechat")
    fun unbindWechat(
    ): Single<BaseBean<Any>>

    //修改学生信息
    @POST("api/app/student/updatestudent")
    fun updateStudentInfo(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //修改学生名称
    @POST("api/app/student/updatestudentname")
    fun updateStudentName(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //修改学生信息
    @POST("api/app/student/updatestudent")
    fun updateStudent(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //修改学生信息
    @POST("api/app/student/updatestudent")
    fun updateStudentProfile(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //修改学生签名
    @POST("api/app/student/updatestudentsignature")
    fun updateStudentSignature(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //修改学生密码
    @POST("api/app/student/updatestudentpassword")
    fun updateStudentPassword(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //重置密码
    @POST("api/app/student/resetstudentpassword")
    fun resetStudentPassword(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //收藏或者取消收藏题目
    @POST("api/app/examtopiccollect/addorcancelcollect")
    fun addOrCancelCollect(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //添加或者取消题目标记
    @POST("api/app/examtopicmark/addorcancelmark")
    fun addOrCancelMark(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * Pages through the student's coupons filtered by state. Retrofit appends the three values as
     * query parameters in declaration order, so state = 1, page = 2, limit = 10 becomes
     * getstudentcouponlist?state=1&page=2&limit=10. Being non-null Ints, all three are always
     * sent; compare getOrders, whose nullable state is left out of the URL when it is null.
     */
    @GET("api/app/studentcoupon/getstudentcouponlist")
    fun getStudentCoupons(
        @Query("state") state: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<CouponBean>>

    /**
     * The second query parameter is named PaperSource on the wire even though the Kotlin parameter
     * is paper_id; Retrofit uses only the annotation value, so subject_id = "s1", paper_id = 3
     * yields ?subject_id=s1&PaperSource=3. Renaming the Kotlin parameter changes nothing sent,
     * while editing the annotation string changes the request. The response uses the same
     * SubjectListBean type as getExamPaperTopicPageList and the error and collected topic lists,
     * so one decoded shape covers all of them.
     */
    @GET("api/app/exampaper/getpkpapertopiclist")
    fun getPkPaperTopicList(
        @Query("subject_id") subject_id: String,
        @Query("PaperSource") paper_id: Int,
    ): Single<BaseBean<SubjectListBean>>

    /**
     * 我的答卷页面 答卷统计
     */
    @GET("api/app/answersheet/getstuassessreport")
    fun getStuAssessReport(
        @Query("subject_id") subject_id: String
    ): Single<BaseBean<AssessReportBean>>

    /**
     * 根据试卷答题卡Id评估报告
     */
    @GET("api/app/answersheet/getstuexamreport")
    fun getStuExamReport(
        @Query("sheet_id") sheet_id: String, //试卷答题卡Id
    ): Single<BaseBean<ExamReportBean>>

    /**
     * 获取随机错题数量
     */
    @GET("api/app/exampaper/geterrorexerciserandomcount")
    fun getErrorExerciseRandomCount(
    ): Single<BaseBean<String>>

    /**
     * 获取题目
     */
    @POST("api/app/exampaper/getpointtopicpagelist")
    fun getPointTopicPageList(
        @Body body: RequestBody
    ): Single<BaseBean<SubjectListBean>>

    /**
     * 按板块获取错题列表
     */
    @GET("api/app/exampaper/geterrortopicpagelist")
    fun getErrorTopicPageListByPlate(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("randomState") randomState: Int,
        @Query("subject_id") subject_id: String,
        @Query("plate") plate: String,
        @Query("model_type") model_type: Int
    ): Single<BaseBean<SubjectListBean>>


    /**
     * 获取错题列表
     */
    @GET("api/app/exampaper/geterrortopicpagelist")
    fun getErrorTopicPageList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("randomState") randomState: Int,
        @Query("subject_id") subject_id: String,
        @Query("model_type") model_type: Int
    ): Single<BaseBean<SubjectListBean>>

    /**
     * 获取试卷知识题收藏题目
     */
    @GET("api/app/exampaper/getpapercollecttopicpagelist")
    fun getPaperCollectTopicPageList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("subject_id") subject_id: String,
        @Query("plate") plate: String,
        @Query("model_type") model_type: Int
    ): Single<BaseBean<SubjectListBean>>

    /**
     * 获取错题解析
     */
    @GET("api/app/answersheet/geterroranalysispagelist")
    fun getErrorAnalysisPageList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("subject_id") subject_id: String,
        @Query("plate") plate: String
    ): Single<BaseBean<SubjectListBean>>

    /**
     * 获取收藏题目的解析
     */
    @GET("api/app/answersheet/getcollectanalysispagelist")
    fun getCollectAnalysisPageList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("subject_id") subject_id: String,
        @Query("plate") plate: String
    ): Single<BaseBean<SubjectListBean>>

    /**
     * 根据答题卡获取错题解析
     */
    @GET("api/app/answersheet/geterrortopicanalysispagelist")
    fun getErrorTopicAnalysisPageList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("sheet_id") sheet_id: String,
        @Query("analysis_type") analysis_type: Int
    ): Single<BaseBean<SubjectListBean>>

    /**
     * 获取答题卡列表
     */
    @GET("api/app/answersheet/getstuanswersheetpagelist")
    fun getStuAnswerSheetPageList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("subject_id") subject_id: String,
        @Query("plate") plate: String
    ): Single<BaseBean<PracticeRecordBean>>

    /**
     * 提交评分
     */
    @POST("api/app/answersheet/discussscore")
    fun discussScore(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取学生答题排行榜
     */
    @GET("api/app/answersheet/getstutopiccounttop10list")
    fun getStuTopicCountTop10List(
        @Query("subject_id") subject_id: String
    ): Single<BaseBean<PracticeRankingBean>>

    /**
     * 根据科目Id获取学生PK信息
     */
    @GET("api/app/exampaper/getstudentpkinfo")
    fun getStudentPkInfo(
        @Query("subject_id") subject_id: String
    ): Single<BaseBean<StudentPkInfoBean>>

    /**
     * 获取PK记录
     */
    @GET("api/app/answersheet/gettopicpkrecord")
    fun getTopicPkRecord(
        @Query("subject_id") subject_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Single<BaseBean<PkRecordBean>>

    /**
     * PK结果
     */
    @GET("api/app/answersheet/getpkresult")
    fun getPkResult(
        @Query("pk_id") pk_id: String,
    ): Single<BaseBean<PkResultBean>>

    /**
     * 分享PK获得能量
     */
    @POST("api/app/answersheet/sharepkgetenergy")
    fun sharePkGetEnergy(
        @Body body: RequestBody
    ): Single<BaseBean<Int>>

    /**
     * 每日PK提交答案
     */
    @POST("api/app/answersheet/singlepksubmitanswer")
    fun submitSinglePkAnswer(
        @Body body: RequestBody
    ): Single<BaseBean<EveryDayPkBean>>

    /**
     * 获取今日PK次数
     */
    @GET("api/app/answersheet/geteverydaycount")
    fun getEveryDayCount(
        @Query("subject_id") subject_id: String,
    ): Single<BaseBean<DayCountBean>>

    /**
     * 上传图片
     */
    @FormUrlEncoded
    @POST("api/store/ors/UploadImagesBase")
    fun upLoadImage(
        @Field("imgs_base64") imgs: ArrayList<String>,
    ): Single<BaseBean<LoadImageBean>>

    //获取签到记录
    @GET("api/app/integral/getstudentsignrecord")
    fun getStudentSignRecord(
        @Query("year") year: String,
        @Query("month") month: String
    ): Single<SignInRecordBean>

    //签到
    @POST("api/app/integral/studentsign")
    fun studentSignIn(
    ): Single<BaseBean<SignInBean>>

    /**
     * 获取课程规划
     */
    @GET("api/app/product/getproductoutline")
    fun getProductOutline(
        @Query("id") id: String,
    ): Single<BaseBean<List<ProductOutlineBean>>>

    //获取课程介绍以及课程节点信息
    @GET("api/app/course/getcourseintroandlecturenote")
    fun getCourseIntroAndLectureNote(
        @Query("course_id") course_id: String
    ): Single<BaseBean<CourseDetailBean>>

    //获取最近的直播
    @POST("api/app/course/latelylivecalendar")
    fun getLatelyLiveCalendar(
    ): Single<BaseBean<List<ChapterList>>>

    /**
     * 获取关注的帖子
     */
    @GET("api/app/post/getattentionposts")
    fun getAttentionPosts(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<InvitationBean>>

    /**
     * 获取单页配置
     */
    @GET("api/app/article/getarticlemodel")
    fun getArticleModel(
        @Query("another_name") another_name: String
    ): Single<BaseBean<AgreementBean>>

    /**
     * 添加评论和回复
     */
    @POST("api/app/postcomment/submitcomment")
    fun submitComment(
        @Body body: RequestBody
    ): Single<BaseBean<InvitationComment>>

    /**
     * 根据帖子id获取评论
     */
    @GET("api/app/postcomment/getpostcomments")
    fun getPostComments(
        @Query("post_id") post_id: String,
        @Query("comment_page") comment_page: Int,
        @Query("comment_limit") comment_limit: Int,
        @Query("reply_size") reply_size: Int,
    ): Single<BaseBean<InvitationCommentBean>>

    /**
     * 获取关注的话题
     */
    @GET("api/app/post/getattentionthemes")
    fun getAttentionThemes(
        @Query("id") id: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<HotTopicBean>>

    /**
     * 获取帖子点赞的学生
     */
    @GET("api/app/post/GetPostLikeStudents")
    fun getPostLikeStudents(
        @Query("post_id") post_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<AuthorBean>>

    /**
     * 获取赞过的帖子
     */
    @GET("api/app/post/getlikeposts")
    fun getLikePosts(
        @Query("id") id: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<LikeBean>>

    /**
     * 获取收藏的帖子
     */
    @GET("api/app/post/getcollectposts")
    fun getCollectPosts(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<InvitationBean>>


    /**
     * 获取社区用户信息
     */
    @GET("api/app/post/getpoststudentinfo")
    fun getPostStudentInfo(
        @Query("id") id: String?
    ): Single<BaseBean<CommunityUserInfoBean>>

    /**
     * 获取系统设置
     */
    @GET("api/app/systemsetting/getsystemsetting")
    fun getSystemSetting(
    ): Single<BaseBean<SystemSetBean>>

    /**
     * 关注的列表
     */
    @GET("api/app/post/getattentionstudents")
    fun getAttentionStudents(
        @Query("id") id: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<AuthorBean>>

    /**
     * 由我发表列表
     */
    @GET("api/app/post/getstudentposts")
    fun getStudentPosts(
        @Query("id") id: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<InvitationBean>>

    /**
     * 由我评论列表
     */
    @GET("api/app/post/getstudentpostcomments")
    fun getStudentPostComments(
        @Query("id") id: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<ReplyBean>>

    /**
     * 获取帖子话题列表
     */
    @GET("api/app/post/getpostthemes")
    fun getPostThemes(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<HotTopicBean>>

    /**
     * 帖子点赞
     */
    @POST("api/app/post/addpostlike")
    fun addPostLike(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>


    /**
     * Removes a post from the collection by sending its id as a query parameter on a GET, the same
     * shape as addPostCollect, whereas the like, attention and comment toggles in this interface
     * POST a RequestBody. Because the value goes into the URL, Retrofit percent-encodes it; an id
     * such as "a b" is sent as post_id=a%20b. The Any payload means only the BaseBean envelope
     * carries meaning back to the caller.
     */
    @GET("api/app/post/delpostcollect")
    fun deletePostCollect(
        @Query("post_id") post_id: String
    ): Single<BaseBean<Any>>

    /**
     * 取消帖子点赞
     */
    @POST("api/app/post/cancelpostlike")
    fun cancelPostLike(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 根据评论id获取回复
     */
    @GET("api/app/postcomment/getpostcommentreplys")
    fun getPostCommentReplies(
        @Query("comment_id") comment_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Single<BaseBean<InvitationCommentBean>>

    /**
     * 删除评论
     */
    @POST("api/app/postcomment/deletecomment")
    fun deleteComment(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取板块列表
     */
    @GET("api/app/post/getpostplates")
    fun getPostPlates(
    ): Single<BaseBean<List<CommunityPlateBean>>>

    /**
     * 获取热门话题
     */
    @GET("api/app/post/gethotthemes")
    fun getHotThemes(
        @Query("type") type: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<HotTopicBean>>

    /**
     * 专题详情
     */
    @GET("api/app/post/getthemeinfo")
    fun getThemeInfo(
        @Query("theme_id") theme_id: String
    ): Single<BaseBean<TopicDetailBean>>

    /**
     * 收藏帖子
     */
    @GET("api/app/post/addpostcollect")
    fun addPostCollect(
        @Query("post_id") post_id: String
    ): Single<BaseBean<Any>>

    /**
     * 取消关注学生
     */
    @POST("api/app/post/cancelstudentattention")
    fun cancelStudentAttention(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 关注学生
     */
    @POST("api/app/post/addstudentattention")
    fun addStudentAttention(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取话题的热门帖子
     */
    @GET("api/app/post/getthemehotposts")
    fun getThemeHotPosts(
        @Query("theme_id") theme_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<InvitationBean>>

    /**
     * 获取社区主帖子的信息
     */
    @GET("api/app/post/getpostinfo")
    fun getPostInfo(
        @Query("post_id") post_id: String
    ): Single<BaseBean<InvitationList>>

    /**
     * 关注话题
     */
    @POST("api/app/post/addthemeattention")
    fun addThemeAttention(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 取消关注话题
     */
    @POST("api/app/post/cancelthemeattention")
    fun cancelThemeAttention(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 添加评论点赞
     */
    @POST("api/app/postcomment/addpostcommentlike")
    fun addPostCommentLike(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 发送验证码到邮箱
     */
    @POST("api/app/email/sendverifycodetoemail")
    fun sendVerifyCodeToEmail(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 发送验证码到学生邮箱
     */
    @POST("api/app/email/sendverifycodetostudent")
    fun sendEmailVerifyCodeToStudent(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 修改学生邮箱
     */
    @POST("api/app/student/updatestudentemail")
    fun updateStudentEmail(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 修改学生手机号码
     */
    @POST("api/app/student/updatestudentphone")
    fun updateStudentPhone(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取话题的最新帖子
     */
    @GET("api/app/post/getthemenewposts")
    fun getThemeNewPosts(
        @Query("theme_id") theme_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<InvitationBean>>

    /**
     * 获取学生的粉丝
     */
    @GET("api/app/post/getfans")
    fun getFans(
        @Query("id") id: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<AuthorBean>>

    /**
     * Writes system settings with a caller-built body; the read side is getSystemSetting, which
     * GETs api/app/systemsetting/getsystemsetting and decodes into SystemSetBean. This interface
     * does not tie the body sent here to SystemSetBean's fields; whatever the RequestBody contains
     * is sent as is, with its own media type and no converter.
     */
    @POST("api/app/systemsetting/systemset")
    fun systemSet(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 社区搜索
     */
    @GET("api/app/post/getpostssearch")
    fun searchPosts(
        @Query("key") key: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<InvitationBean>>

    /**
     * 获取我的收藏题目记录
     */
    @GET("api/app/examtopiccollect/getmycollecttopiclist")
    fun getMyCollectTopicList(
        @Query("subject_id") subject_id: String
    ): Single<BaseBean<PracticeCollectBean>>

    /**
     * 获取我的错题记录
     */
    @GET("api/app/exampaper/getmyerrortopiclist")
    fun getMyErrorTopicList(
        @Query("subject_id") subject_id: String
    ): Single<BaseBean<PracticeCollectBean>>

    /**
     * 获取商品列表
     */
    @GET("api/app/product/getproducts")
    fun getProducts(
        @Query("id") id: String,
        @Query("type") type: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<ProductBean>>

    /**
     * 获取商品分类
     */
    @GET("api/app/product/getproductcategorys")
    fun getProductCategorys(
    ): Single<BaseBean<List<ProductTypeBean>>>

    /**
     * 获取商品的筛选分类
     */
    @GET("api/app/product/getproductcategoryattributes")
    fun getProductCategoryAttributes(
        @Query("id") id: String
    ): Single<BaseBean<List<ProductCategoryBean>>>

    /**
     * 获取商品搜索分类
     */
    @GET("api/app/product/getproductsearchcategory")
    fun getProductSearchCategory(
        @Query("parent_id") parent_id: String?
    ): Single<BaseBean<List<ProductTypeBean>>>

    /**
     * 商品搜索
     */
    @POST("api/app/product/getproductsearch")
    fun getProductSearch(
        @Body body: RequestBody
    ): Single<BaseBean<ProductBean>>

    /**
     * 商品搜索
     */
    @POST("api/app/product/getproductsearch")
    fun searchProducts(
        @Body body: RequestBody
    ): Single<BaseBean<ProductBean>>

    /**
     * 删除帖子
     */
    @POST("api/app/post/deletepost")
    fun deletePost(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取商品详情
     */
    @GET("api/app/product/getproductinfo")
    fun getProductInfo(
        @Query("id") id: String,
    ): Single<BaseBean<ProductDetailBean>>

    /**
     * 获取商品评价
     */
    @GET("api/app/product/getproductevaluation")
    fun getProductEvaluation(
        @Query("id") id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<ProductCommentBean>>

    /**
     * 获取热门商品
     */
    @GET("api/app/product/gethotproduct")
    fun getHotProduct(
    ): Single<BaseBean<List<HotCourseBean>>>

    /**
     * 获取个人的视频课程和直播课程商品
     */
    @GET("api/app/course/getmyproductcourselist")
    fun getMyCourseBoughtList(
    ): Single<BaseBean<List<ProductCourseBean>>>

    /**
     * 删除公告
     */
    @POST("api/app/notice/delnotice")
    fun deleteNotice(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取收藏的商品
     */
    @GET("api/app/product/getmycollectproductlist")
    fun getMyCollectProductList(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<CollectProductBean>>

    /**
     * 批量取消收藏
     */
    @POST("api/app/product/batcancelcollectproduct")
    fun batchCancelCollectProduct(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 批量删除我的课程评价
     */
    @POST("api/app/courseevaluation/batdeletemycourseevaluation")
    fun batchDeleteMyCourseEvaluation(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 课程问答与反馈批量删除
     */
    @POST("api/app/courseanswerquestion/batdeletemyquestion")
    fun batchDeleteMyQuestions(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取订单预览
     */
    @POST("api/app/order/getorderpreview")
    fun getOrderPreview(
        @Body body: RequestBody
    ): Single<BaseBean<OrderPreviewBean>>

    /**
     * Fetches entries for one dictionary code, decoded as a list of DictionaryBean;
     * getPostReportTypes decodes its own endpoint into the same List<DictionaryBean> type, so one
     * item type serves both lists. Retrofit omits a query parameter only when its value is null;
     * since code is non-null it is always present in the URL, and an empty string still produces
     * code= with no value.
     */
    @GET("api/app/dictionary/getdictionarylist")
    fun getDictionaryList(
        @Query("code") code: String
    ): Single<BaseBean<List<DictionaryBean>>>

    /**
     * Takes no parameters and returns course evaluations as a plain list of CourseInteractBean,
     * unlike getComments and getMyCourseEvaluationList, which page by page and limit and return
     * wrapper beans (BackCommentBean, CommentBean). With no arguments the URL is fixed, so every
     * subscription issues an identical request.
     */
    @GET("api/app/courseevaluation/getindexcourseevaluationlist")
    fun getIndexCourseEvaluationList(
    ): Single<BaseBean<List<CourseInteractBean>>>


    /**
     * Pages through the evaluations attached to one course directory node named by node_id; for
     * example node_id = n1, page = 1, limit = 20 yields ?node_id=n1&page=1&limit=20. Related calls
     * in this interface: evaluateDirectoryNode POSTs to api/app/study/evaluationdirectorynode,
     * getMyCourseEvaluationList lists the student's own entries, and batchDeleteMyCourseEvaluation
     * removes them with a caller-built body.
     */
    @GET("api/app/courseevaluation/getcoursenodeevaluationlist")
    fun getComments(
        @Query("node_id") node_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<BackCommentBean>>

    /**
     * Pages through questions for one chapter, keyed by chapter_id rather than the node_id that
     * getComments uses, and decoded into BackQuizBean. This endpoint shares the
     * courseanswerquestion prefix with getMyQuestionList, getMyFeedbackList,
     * getMyQuestionFeedbackList and the two batch delete calls, but each of those decodes into its
     * own bean type, so results from one cannot be fed to another's parsing.
     */
    @GET("api/app/courseanswerquestion/getchapterquestionlist")
    fun getQuizzes(
        @Query("chapter_id") chapter_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<BackQuizBean>>

    /**
     * Lists the student's own questions one page at a time. No student id is part of this request,
     * so identity can only come from credentials attached outside this interface. Results decode
     * into CourseQuizBean, a different type from the BackQuizBean that getQuizzes returns. Removal
     * goes through batchDeleteMyQuestions, which POSTs a caller-built body to
     * courseanswerquestion/batdeletemyquestion.
     */
    @GET("api/app/courseanswerquestion/getmyquestionlist")
    fun getMyQuestionList(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<CourseQuizBean>>

    /**
     * Same paging shape as getMyQuestionList but a separate path and result type, MyAnswerBean;
     * batch removal goes through batchDeleteMyFeedback. It shares neither path nor type with
     * getFeedbackTypeList and getStudentFeedbackPage, which sit under api/app/studentfeedback and
     * return FeedBackTypeBean items and MyFeedBackBean.
     */
    @GET("api/app/courseanswerquestion/getmyfeedbacklist")
    fun getMyFeedbackList(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<MyAnswerBean>>

    /**
     * Narrows the listing to one question: question_id selects it and page and limit page through
     * its entries, decoded as CourseAnswerBean. The interface does not check that the id exists;
     * any string is sent as given, percent-encoded into the URL, and an unknown id is reported
     * only through the server's response.
     */
    @GET("api/app/courseanswerquestion/getmyquestionfeedbacklist")
    fun getMyQuestionFeedbackList(
        @Query("question_id") question_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<CourseAnswerBean>>

    /**
     * 获取学习报告
     */
    @GET("api/app/statistics/getstudyweekreport")
    fun getStudyWeekReport(
        @Query("course_Id") course_Id: String
    ): Single<BaseBean<LearnWeeklyBean>>

    /**
     * 购物车加入收藏
     */
    @POST("api/app/cart/movetofacorites")
    fun moveToFavorites(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>


    /**
     * 批量移出购物车
     */
    @POST("api/app/cart/batremove")
    fun batchRemoveCart(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 加入购物车
     */
    @POST("api/app/cart/add")
    fun addToCart(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取购物车列表
     */
    @POST("api/app/cart/getcartlist")
    fun getCartList(): Single<BaseBean<List<CartBean>>>

    /**
     * Reads one order by id, sent as a query parameter. The order endpoints here are
     * getOrderPreview, submitOrder, getAppPayOrderUrl, cancelOrder, getOrders and this call; the
     * interface enforces no sequence among them, so any ordering, such as submitting before
     * requesting a payment URL, is kept by the callers. submitOrder and cancelOrder take their
     * inputs in a RequestBody instead.
     */
    @GET("api/app/order/getorderinfo")
    fun getOrderInfo(@Query("id") id: String): Single<BaseBean<OrderDetailBean>>

    /**
     * Returns one StudyZBCourseListBean for the whole request, whereas
     * getDirectoryNodeListByCourse returns List<StudyLBCourseListBean>; callers of the two
     * directory endpoints get a single object from this one and a list from the other. Both POST
     * caller-built bodies to neighbouring paths under api/app/course.
     */
    @POST("api/app/course/directorynodelistbylivecourse")
    fun getDirectoryNodeListByLiveCourse(
        @Body body: RequestBody
    ): Single<BaseBean<StudyZBCourseListBean>>

    /**
     * GETs studentgrade/getfeedbacktypelist and decodes the result into a single TestResultBean,
     * not a list. Despite the matching last path segment it is a different endpoint from
     * getFeedbackTypeList, which reads studentfeedback/getfeedbacktypelist into
     * List<FeedBackTypeBean>; editing either path leaves the other untouched.
     */
    @GET("api/app/studentgrade/getfeedbacktypelist")
    fun getStudentGradeFeedbackTypes(): Single<BaseBean<TestResultBean>>

    //获取目标提醒
    @POST("api/app/study/gettodaystudytarget")
    fun getTodayStudyTarget(
    ): Single<BaseBean<TargetRemindBean>>

    //设置学习目标
    @POST("api/app/study/settingtarget")
    fun setStudyTarget(@Body body: RequestBody): Single<BaseBean<Any>>

    /**
     * POSTs a caller-built body and decodes a PayInfoBean; what the body must identify is left
     * entirely to the caller. Network failures and, with the RxJava call adapter, non-2xx HTTP
     * statuses reach subscribers through the Single's error path (the latter as an HttpException)
     * rather than as a returned value.
     */
    @POST("api/app/order/getapppayorderurl")
    fun getAppPayOrderUrl(@Body body: RequestBody): Single<BaseBean<PayInfoBean>>

    /**
     * 评论消息
     */
    @GET("api/app/operatemsg/getpostcommentmsgs")
    fun getPostCommentMsgs(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<NewsBean>>


    /**
     * 关注消息
     */
    @GET("api/app/operatemsg/getattentionmsgs")
    fun getAttentionMsgs(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<NewsBean>>

    /**
     * Submits the order described by the RequestBody and decodes a SubmitOrderBean. Each
     * subscription performs a fresh POST, so resubscribing, for example through retry(), sends the
     * order again; callers that retry must accept that repeated submissions reach the server.
     */
    @POST("api/app/order/submitorder")
    fun submitOrder(@Body body: RequestBody): Single<BaseBean<SubmitOrderBean>>

    /**
     * Cancels an order using a caller-built body and returns only the BaseBean envelope with an
     * Any payload. Like submitOrder it POSTs under api/app/order, while getOrderInfo and getOrders
     * are GETs with query parameters, and getOrders drops its nullable state from the URL when it
     * is null.
     */
    @POST("api/app/order/cancelorder")
    fun cancelOrder(@Body body: RequestBody): Single<BaseBean<Any>>

    /**
     * 获取热搜关键词
     */
    @GET("api/app/searchrecord/getsearchkeywords")
    fun getSearchKeywords(
    ): Single<BaseBean<HotSearchBean>>

    /**
     * 获取板块信息
     */
    @GET("api/app/post/getplateinfo")
    fun getPlateInfo(
        @Query("plate_id") plate_id: String
    ): Single<BaseBean<SectionBean>>

    /**
     * 获取积分抽奖商品
     */
    @GET("api/app/integral/getintegrallotteryproduct")
    fun getIntegralLotteryProduct(): Single<BaseBean<List<Any>>>

    /**
     * 获取聊天室信息
     */
    @GET("api/app/chat/getchatroominfo")
    fun getChatRoomInfo(
        @Query("product_id") product_id: String
    ): Single<BaseBean<OnLineAskInfoBean>>

    /**
     * 批量删除我的反馈
     */
    @POST("api/app/courseanswerquestion/batdeletemyfeedback")
    fun batchDeleteMyFeedback(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //发送笔记验证码
    @POST("api/app/sms/sendnoteverifycode")
    fun sendNoteVerifyCode(@Body body: RequestBody): Single<BaseBean<Any>>

    //取消收藏文章
    @POST("api/app/article/cancelcollectarticle")
    fun cancelCollectArticle(@Body body: RequestBody): Single<BaseBean<Any>>

    //收藏商品
    @POST("api/app/product/collectproduct")
    fun collectProduct(@Body body: RequestBody): Single<BaseBean<Any>>

    //取消点赞文章
    @POST("api/app/article/cancellikearticle")
    fun cancelLikeArticle(@Body body: RequestBody): Single<BaseBean<Any>>

    /**
     * 取消评论点赞
     */
    @POST("api/app/postcomment/cancelpostcommentlike")
    fun cancelPostCommentLike(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 授权PC端登录
     */
    @POST("api/app/student/appauthorizationpc")
    fun appAuthorizationPc(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取推荐作者
     */
    @GET("api/app/post/getrecommendauthors")
    fun getRecommendAuthors(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<AuthorBean>>

    /**
     * 获取订单列表
     */
    @GET("api/app/order/getorders")
    fun getOrders(
        @Query("state") state: Int?,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<OrderBean>>

    /**
     * 获取聊天消息
     */
    @GET("api/app/chat/getchatmessagepage")
    fun getChatMessagePage(
        @Query("rid") rid: String,
        @Query("chat_time") chat_time: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<ChatMsgBean>>

    /**
     * 获取题目笔记列表
     */
    @GET("api/app/examtopicnote/getstuexamtopicnotepagelist")
    fun getStuExamTopicNotePageList(
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("subject_id") subject_id: String
    ): Single<BaseBean<PracticeNoteBean>>

    /**
     * 获取帖子举报类型
     */
    @GET("api/app/post/getpostreporttypes")
    fun getPostReportTypes(): Single<BaseBean<List<DictionaryBean>>>

    /**
     * 获取板块的帖子
     */
    @GET("api/app/post/getplateposts")
    fun getPlatePosts(
        @Query("plate_id") plate_id: String,
        @Query("sort_type") sort_type: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<InvitationBean>>

    /**
     * 收藏消息
     */
    @GET("api/app/operatemsg/getcollectmsgs")
    fun getCollectMsgs(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<NewsBean>>

    /**
     * 积分抽奖
     */
    @GET("api/app/integral/getintegrallottery")
    fun getIntegralLottery(): Single<BaseBean<Any>>

    /**
     * 获取热门帖子
     */
    @GET("api/app/post/gethotposts")
    fun getHotPosts(
        @Query("plate_id") plate_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<InvitationBean>>

    /**
     * 举报帖子
     */
    @POST("api/app/post/addpostreport")
    fun addPostReport(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 删除题目笔记
     */
    @POST("api/app/examtopicnote/deletenote")
    fun deleteTopicNote(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    //获取课程详情
    @GET("api/app/course/getcoursedetail")
    fun getFreeCourseDetail(
        @Query("course_id") course_id: String
    ): Single<BaseBean<CourseDetailBean>>

    /**
     * 免费抽奖
     */
    @GET("api/app/integral/getfreelottery")
    fun getFreeLottery(): Single<BaseBean<Any>>

    /**
     * 获取最新帖子
     */
    @GET("api/app/post/getnewposts")
    fun getNewPosts(
        @Query("plate_id") plate_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<InvitationBean>>

    /**
     * 验证学生手机号
     */
    @POST("api/app/student/verifystudentphone")
    fun verifyStudentPhone(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 点赞消息
     */
    @GET("api/app/operatemsg/getlikemsgs")
    fun getLikeMsgs(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<NewsBean>>

    /**
     * 获取学生信息
     */
    @GET("api/app/student/getstudentinfo")
    fun getStudentInfo(): Single<BaseBean<UserInfoBean>>

    /**
     * 设置聊天消息已读
     */
    @POST("api/app/chat/readchatmessage")
    fun readChatMessage(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 批量取消收藏文章
     */
    @POST("api/app/article/batcancelcollectarticle")
    fun batchCancelCollectArticle(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取我的课程评价
     */
    @GET("api/app/courseevaluation/getmycourseevaluationlist")
    fun getMyCourseEvaluationList(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<CommentBean>>

    /**
     * 添加安装记录
     */
    @POST("api/app/installlog/addinstalllog")
    fun addInstallLog(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 验证学生邮箱
     */
    @POST("api/app/student/verifystudentemail")
    fun verifyStudentEmail(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取免费抽奖商品
     */
    @GET("api/app/integral/getfreelotteryproduct")
    fun getFreeLotteryProduct(): Single<BaseBean<List<Any>>>

    /**
     * 搜索话题
     */
    @GET("api/app/post/getpostthemessearch")
    fun searchPostThemes(
        @Query("key") key: String?
    ): Single<BaseBean<List<HotTopicList>>>

    /**
     * 搜索社区用户
     */
    @GET("api/app/post/getpoststudentssearch")
    fun searchPostStudents(
        @Query("key") key: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<AuthorBean>>

    /**
     * 发表帖子
     */
    @POST("api/app/post/submitpost")
    fun submitPost(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取关注话题的学生
     */
    @GET("api/app/post/getthemeattentionstudents")
    fun getThemeAttentionStudents(
        @Query("theme_id") theme_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseBean<AuthorBean>>

    //获取登录短信
    @POST("api/app/sms/loginsendverifycode")
    fun sendLoginSmsCode(@Body body: RequestBody): Single<BaseBean<Any>>

    /**
     * 获取本周学习的课程
     */
    @GET("api/app/statistics/getthisweekstudycourse")
    fun getThisWeekStudyCourse(): Single<BaseBean<List<WeeklyCourseBean>>>

    /**
     * 获取在线答疑的商品
     */
    @GET("api/app/chat/getstudentproduct")
    fun getChatStudentProducts(): Single<BaseBean<List<OnLineAskBean>>>

    /**
     * 获取可重新发帖的板块
     */
    @GET("api/app/post/getresubmitpostplate")
    fun getResubmitPostPlate(
        @Query("key") key: String?
    ): Single<BaseBean<List<SectionBean>>>

    /**
     * 添加题目笔记
     */
    @POST("api/app/examtopicnote/addnote")
    fun addTopicNote(
        @Body body: RequestBody
    ): Single<BaseBean<Any>>

    /**
     * 获取图片验证码
     */
    @GET("api/app/imageverifycode/getverifyimagecode")
    fun getVerifyImageCode(): Single<BaseBean<ImgCodeBean>>

    /**
     * 获取最后学习的课程节点
     */
    @GET("api/app/course/getlaststudynode")
    fun getLastStudyNode(
        @Query("course_id") course_id: String
    ): Single<BaseBean<CourseDetailBean>>
}

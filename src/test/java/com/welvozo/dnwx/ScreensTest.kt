package com.welvozo.dnwx

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.example.polyv_sdk.service.PolyvBackgroundPlayService
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.bean.EveryDayPkBean
import com.welvozo.dnwx.net.NetAppProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Store
import java.io.Serializable

/** Every activity of the manifest opens, logged in, with the extras its callers pass (rows of the seed, read through the app's own client). */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val api get() = NetAppProvider.requestService
    private val paper by lazy { api.getExamPaperTopicPageList(1, 99, "p2").blockingGet().data }
    private val pkInfo by lazy { api.getStudentPkInfo("s2").blockingGet().data }

    /** Activity -> the extras its callers put, by simple name. */
    private val extras: Map<String, () -> Map<String, Any?>> = mapOf(
        "ProductDetailActivity" to { mapOf("ID" to "p1") },
        "InformationDetailActivity" to { mapOf("ArticleId" to "ar1") },
        "InvitationDetailActivity" to { mapOf("POST_ID" to "p3") },
        "TopicDetailActivity" to { mapOf("theme_id" to "t1") },
        "CommunityUserActivity" to { mapOf("ID" to "u2") },
        "SectionActivity" to { mapOf("ID" to "pl1") },
        "CourseClassifyActivity" to { mapOf("Title" to "成人高考", "Id" to "pc1") },
        "StudyLBDetailActivity" to { mapOf("vid" to "vid_c1_n1", "course_name" to "大学语文精讲", "course_id" to "c1", "node_id" to "n1", "play_type" to "free") },
        "TbsActivity" to { mapOf("Url" to "files/handouts/n1.txt", "Title" to "1.1 论说文阅读方法", "NodeId" to "n1") },
        "ScanCodeActivity" to { mapOf("CODE_KEY" to "dn_screens") },
        "NoteDetailActivity" to { mapOf("data" to api.getNotePageList(JsonUtils.encode(mapOf("page" to 1, "limit" to 20))).blockingGet().data[0]) },
        "CommunityNewsActivity" to { mapOf("DATA" to arrayListOf("点赞", "回复", "关注", "收藏")) },
        "InvitationReplyActivity" to { mapOf("POST_ID" to "p3", "DATA" to api.getPostComments("p3", 1, 20, 2).blockingGet().data.list!![0]) },
        "FreeCourseActivity" to {
            val top = api.getFreeCourseProductCategories().blockingGet().data[0]
            mapOf("Title" to top.name, "Bean" to top.children, "Select" to 0)
        },
        "PracticePkHomeActivity" to { mapOf("subjectId" to "s2") },
        "PkExplainActivity" to { mapOf("SubjectId" to "s2") },
        "EveryDayPkActivity" to { mapOf("UserInfo" to pkInfo, "Data" to api.getPkPaperTopicList("s2", 809).blockingGet().data) },
        "DoublePkMatchIngActivity" to { mapOf("DATA" to pkInfo, "MODEL" to false) },
        "PracticePkResultActivity" to { mapOf("DATA" to EveryDayPkBean("pk_screens", "", true)) },
        "DoublePkResultActivity" to { mapOf("DATA" to EveryDayPkBean("pk_screens", "", true)) },
        "ZLMPracticeActivity" to { mapOf("SubjectId" to "s1", "Plate" to "801") },
        "PracticeExamActivity" to { mapOf("Title" to paper.paper.name, "Data" to paper, "Time" to 150 * 60, "PaperId" to "p2", "TopicNo" to 1) },
        "PracticeTestActivity" to { mapOf("Title" to paper.paper.name, "Data" to paper, "PaperId" to "p2", "TopicNo" to 1) },
        "PracticeAnalysisActivity" to { mapOf("Data" to paper, "Type" to 3) },
        "GradeActivity" to {
            val subjective = ArrayList(paper.list.filter { it.category_value == 2000 || it.category_value == 2001 })
            mapOf("Data" to subjective, "SheetId" to paper.paper.sheet_id, "TotalSize" to subjective.size)
        },
    )

    @Test
    fun everyScreenOpens() {
        val app = RuntimeEnvironment.getApplication()
        val token by Preference("access_token", "")
        StandIn.server.store.insert("pk_records", Store.obj("pk_id", "pk_screens", "user_id", "u1", "subject_id", "s2", "pk_type", 809))
        // the play service hands its binder to whoever binds, as Android does
        val player = Robolectric.setupService(PolyvBackgroundPlayService::class.java)
        val play = Intent(app, PolyvBackgroundPlayService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(play, play.component, player.onBind(play))
        for (info in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!) {
            if (token.isEmpty()) StandIn.login() // LoginActivity clears the session
            val cls = Class.forName(info.name).asSubclass(Activity::class.java)
            val intent = Intent(app, cls)
            extras[cls.simpleName]?.invoke()?.forEach { (key, value) -> intent.putExtra(key, value as Serializable?) }
            try {
                val screen = Robolectric.buildActivity(cls, intent).setup()
                idle()
                screen.pause().stop().destroy()
            } catch (e: Throwable) {
                throw AssertionError("${info.name} can't open", e)
            }
        }
    }

    /** Lets the screen's first requests come back and be shown. */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

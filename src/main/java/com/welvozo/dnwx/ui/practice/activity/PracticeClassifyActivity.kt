/*
 * Shows question categories as groups of child entries, marks the child whose id matches the one
 * passed in, and opens the next screen for the child the user taps. initData attaches the
 * presenter and reads the ID and TYPE extras. start asks the presenter for the category list, and
 * showProductTypes fills the shared typeList that the adapter renders. A tap stores the chosen
 * child id, opens the practice or PK home screen according to TYPE, then closes this one.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.practice.contract.PracticeTypeContract
import com.welvozo.dnwx.ui.pk.activity.PracticePkHomeActivity
import com.welvozo.dnwx.ui.practice.adapter.PracticeClassifyAdapter
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeClassifyPresenter

/**
 *@describe 试题分类
 */
class PracticeClassifyActivity : BaseActivity(), PracticeTypeContract.View2 {

    private val typeList = ArrayList<ProductTypeBean>()
    /**
     * Current child id, read and written through the Preference delegate under the key practice
     * with an empty default; initData overwrites it with the ID extra, so a missing extra resets
     * it to empty.
     */
    private var classIfy by Preference("practice", "")
    private var type = PRACTICE_TYPE

    /**
     * The adapter and the activity share typeList, so new data reaches the screen by replacing its
     * contents and calling notifyDataSetChanged.
     */
    private val mAdapter: PracticeClassifyAdapter by lazy { PracticeClassifyAdapter(this, typeList) }
    private val presenter: PracticeClassifyPresenter by lazy { PracticeClassifyPresenter() }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun initData() {
        presenter.attachView(this)
        val stringExtra = intent.getStringExtra("ID")
        classIfy = stringExtra ?: ""
        val stringExtra2 = intent.getStringExtra("TYPE")
        type = stringExtra2 ?: PRACTICE_TYPE
    }

    override fun initEvent() {
        // pos indexes bean.children, not typeList, so the chosen id comes from the tapped group's
        // own child list.
        mAdapter.setClickListener { bean, pos ->
            mAdapter.notifyDataSetChanged()
            classIfy = bean.children[pos].id
            // Any TYPE other than practice, pk included, goes to the PK home screen.
            if (type == PRACTICE_TYPE) {
                PracticeActivity.start(this, classIfy)
            } else {
                PracticePkHomeActivity.launch(this, classIfy)
            }
            finish()
        }
    }

    override fun initToolBar() {
        val titleName: TextView = findViewById(R.id.titleName)
        titleName.text = "试题分类" /*ToolBar的name*/
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.applyTo(this)
        StatusBarHelper.applyToolbar(this, toolbar)
    }

    override fun initView() {
        mLayoutStatusView = findViewById(R.id.multiple)
        findViewById<RecyclerView>(R.id.classify_rl).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.classify_rl).adapter = mAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()  //无网络
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun start() {
        presenter.requestProductTypes()
    }

    override fun layoutId(): Int = R.layout.activity_practice_classify

    override fun showProductTypes(data: List<ProductTypeBean>?) {
        if (data != null && data.isNotEmpty()) {
            // The break only leaves the inner loop, so every group is still scanned and a matching
            // id in another group is marked too.
            for (type in data) {
                for (child in type.children) {
                    if (child.id == classIfy) {
                        child.select = 1
                        break
                    }
                }
            }
            typeList.clear()
            typeList.addAll(data)
            mAdapter.notifyDataSetChanged()
        } else {
            mLayoutStatusView?.showEmpty()
        }
    }

    companion object Launcher {
        const val PRACTICE_TYPE = "practice"  // 试题
        const val PK_TYPE = "pk"

        fun launch(context: Context?, id: String, type: String) {
            // A null context returns here before an Intent is built, so nothing is launched.
            val intent = Intent(context ?: return, PracticeClassifyActivity::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("TYPE", type)
            context?.startActivity(intent)
        }
    }
}

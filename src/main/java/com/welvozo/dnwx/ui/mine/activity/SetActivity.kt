/*
 * Settings screen that loads the user's settings record and, for a logged-in user, the latest app
 * version from the presenter. Each of the three switches sends all three switch states back, and
 * saving stays blocked until the record's id has arrived. The wifi_look preference mirrors the
 * Wi-Fi switch, both on load and after a save. Version checks strip the dots from the server's
 * version string and compare the number with the installed version code. The screen also clears
 * caches behind a confirm dialog and shows the X5 repair entry only when X5 cannot load.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.view.View

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AppEditionBean
import com.welvozo.dnwx.bean.SystemSetBean
import com.welvozo.dnwx.ui.mine.contract.SettingsContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.SetPresenter
import com.app.utils.AppUtils
import com.app.utils.CacheUtils
import com.welvozo.dnwx.view.dialog.UpdateDialog
import com.luck.picture.lib.tools.PictureFileUtils
import com.tencent.smtt.sdk.QbSdk
import com.zzhoujay.richtext.RichText
import kotlinx.android.synthetic.main.activity_set.*

class SetActivity : BaseActivity(), SettingsContract.View2 {


    // 持久化数据
    private val wifiLookPref = Preference("wifi_look", false)
    // Reads and writes go through the wifi_look preference, which defaults to false.
    private var wifiLook: Boolean by wifiLookPref

    //系统设置记录的 id
    private var userId : String = ""

    //获取到的版本信息
    private var editionBean : AppEditionBean? = null

    // Created on first use; initData attaches this screen to it and onDestroy detaches it.
    private val presenter by lazy { SetPresenter() }

    // 访问令牌
    private val accessTokenPref = Preference("access_token", "")
    // Only whether it is empty is checked: an empty token skips the version request in start.
    private var accessToken: String by accessTokenPref


    // Runs when a save reports back and copies the Wi-Fi switch's current state into the stored
    // wifi_look preference.
    override fun showUpdateResult(msg: String) {
        wifiLook = wifi_sw.isChecked
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.messageToaster(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun layoutId(): Int {
        return R.layout.activity_set
    }

    override fun start() {
        // The version request needs a non-empty token; the settings record is requested in both
        // cases.
        if (accessToken.isNotEmpty()){
            presenter.checkAppEdition()
        }
        presenter.requestSystemSet()
    }

    override fun initData() {
        presenter.attachView(this)
    }

    override fun initEvent() {
        //监听
        system_sw.setOnClickListener {
            // Until showSystemSet fills userId, a tap flips the switch on screen but nothing is
            // saved. Every save carries all three current switch states, not only the one that was
            // tapped.
            if (userId.isNotEmpty()){
                presenter.saveSettings(
                    id = userId,
                    isNotificationsRemind = system_sw.isChecked,
                    isStudyRemind = study_sw.isChecked,
                    isWifiLookLoad = wifi_sw.isChecked,
                )
            }
        }

        study_sw.setOnClickListener {
            if (userId.isNotEmpty()){
                presenter.saveSettings(
                    id = userId,
                    isNotificationsRemind = system_sw.isChecked,
                    isStudyRemind = study_sw.isChecked,
                    isWifiLookLoad = wifi_sw.isChecked,
                )
            }
        }

        wifi_sw.setOnClickListener {
            if (userId.isNotEmpty()){
                presenter.saveSettings(
                    id = userId,
                    isNotificationsRemind = system_sw.isChecked,
                    isStudyRemind = study_sw.isChecked,
                    isWifiLookLoad = wifi_sw.isChecked,
                )
            }
        }

        // 清空缓存
        btn_delete_cache.setOnClickListener {
            BaseDialog.show(supportFragmentManager, "是否清空应用缓存？")
                .setOnConfirmListener {
                    // Clears the app cache, the rich-text cache and the picture library's cache
                    // directories, then blanks the size label instead of measuring the size again.
                    CacheUtils.clearCache(this)
                    RichText.recycle()
                    PictureFileUtils.deleteAllCacheDirFile(this)
                    tv_cache.text = ""
                }
        }

        // 关于
        tv_about.setOnClickListener {
            AboutActivity.launch(this)
        }

        // 检查更新
        updateApp_ly.setOnClickListener {
            // editionBean is only filled by showAppEdition; while it is null, this branch asks for
            // the settings record again.
            if (null == editionBean){
                presenter.requestSystemSet()
            }else{
                // Dots are removed and the rest is parsed as Int: "1.2.3" becomes 123 and is
                // compared with the installed version code. A null bean or version gives 0, which
                // the version code does not exceed.
                val networkPrice = editionBean?.version_number?.replace(".","")?.toInt() ?: 0
                if (networkPrice > AppUtils.getVersionCode(this)){
                    UpdateDialog.show(supportFragmentManager, editionBean)
                }else{
                    ToastUtils.messageToaster("已是最新版本")
                }
            }
        }

        //x5修复
        tv_repair.setOnClickListener {
            X5RepairActivity.launch(this)
        }
    }

    override fun initToolBar() {
        titleName.text = "设置"
        toolbar.setNavigationOnClickListener {
            finish()
        }

        StatusBarHelper.setup(this)
        StatusBarHelper.setToolbar(this, toolbar)
    }


    override fun initView() {
        tv_cache.text = CacheUtils.getCacheSize(this)
        // QbSdk.canLoadX5 decides visibility: the repair entry shows only when X5 cannot be
        // loaded.
        tv_repair.visibility = if (!QbSdk.canLoadX5(this)) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    // Storing the record's id enables the switch listeners to save, and the preference is synced
    // with the server value.
    override fun showSystemSet(data: SystemSetBean) {
        userId = data.id
        system_sw.isChecked = data.isNotificationsRemind
        study_sw.isChecked = data.isStudyRemind
        wifi_sw.isChecked = data.isWifiLookLoad
        wifiLook = data.isWifiLookLoad
    }

    override fun showAppEdition(bean: AppEditionBean) {
        editionBean = bean
        // Uses the same dot-stripped comparison as the update button: "2.0.1" gives 201, and the
        // tip shows only when 201 exceeds the installed version code.
        tv_app_tip.visibility = if (bean.version_number.replace(".","").toInt() > AppUtils.getVersionCode(this)) View.VISIBLE else View.GONE
        //判断是否强制更新
        if (bean.isForcedRenewal && bean.version_number.replace(".","").toInt() > AppUtils.getVersionCode(this)){
            // A forced update opens the dialog straight away, without a tap, but only when the
            // server version is newer.
            UpdateDialog.show(supportFragmentManager, bean)
        }
    }

    companion object {
        fun start(context: Context?) {
            // A null context starts nothing.
            context?.startActivity(Intent(context, SetActivity::class.java))
        }
    }

}

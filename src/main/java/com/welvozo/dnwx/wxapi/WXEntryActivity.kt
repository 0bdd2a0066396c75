/*
 * Receives the callbacks that the WeChat SDK routes to this activity and turns them into app
 * events. start and onNewIntent pass the current intent to MyApplication.wxapi.handleIntent, which
 * calls onReq or onResp. A successful login response is posted on RxBus under "wx_login" only when
 * its state matches the one WeChatHelper stored in sendAuthRequest. Share results are posted under
 * "pk_share". onResp ends by finishing the activity, so the share-result toolbar is shown only
 * briefly.
 */
package com.welvozo.dnwx.wxapi

import android.content.Intent
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.MyApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.main.MainActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.android.synthetic.main.activity_payment_state.*

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {


    override fun onReq(baseReq: BaseReq?) {
        try {
            val intent = Intent(BaseApplication.getContext(), MainActivity::class.java)
            // The start comes from the application context, not an activity, so a new task flag is
            // needed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            BaseApplication.getContext().startActivity(intent)
        }catch (e:Exception){

        }

    }

    /**
     * type ：1 登录，2 分享
     */
    override fun onResp(resp: BaseResp) {
        when (resp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                val sp = resp as SendAuth.Resp
                // consumeAuthState clears the stored state on every call, so a repeated or stale
                // login callback fails this check and posts nothing.
                if (WeChatHelper.consumeAuthState(sp.state)) {
                    RxBus.getInstance().post(sp.code, "wx_login")
                }
            }
            // This is posted for success and failure alike. Receivers read the error code as text,
            // such as "0" for ERR_OK.
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                //分享反馈
                RxBus.getInstance().post(resp.errCode.toString(), "pk_share")
            }
            else -> {
            }
        }
        finish()
    }

    override fun initView() {

    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_payment_state
    }


    override fun initEvent() {
    }


    override fun initToolBar() {
        titleName.text = "分享结果"

        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.initStatusBar(this)
        StatusBarHelper.fitToolbar(this, toolbar)
    }

    override fun start() {
        MyApplication.wxapi.handleIntent(intent, this)
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent see the newest one, not the one
        // that first created the activity.
        setIntent(intent)
        MyApplication.wxapi.handleIntent(intent, this)
    }
}

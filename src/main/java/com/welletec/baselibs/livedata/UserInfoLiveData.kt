/*
 * One app-wide LiveData of the user info bean; mLiveData returns the object itself.
 */
package com.welletec.baselibs.livedata

import androidx.lifecycle.MutableLiveData
import com.welletec.baselibs.bean.UserInfoBean

/**
 * 观察UserInfo
 */
object UserInfoLiveData: MutableLiveData<UserInfoBean>(){
    val mLiveData: UserInfoLiveData
        get() = this
}

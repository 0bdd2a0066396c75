/*
 * Forwards forum requests for sections, topic submission, hot-topic search and image upload. Each
 * method makes one service call and returns its Single, and nothing is kept between calls. Method
 * names differ from the service calls they reach, such as fetchSections reaching
 * getResubmitPostPlate, so search by the service name when tracing a request.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.bean.LoadImageBean
import com.welvozo.dnwx.bean.SectionBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class ForumRepository {
    fun fetchSections(type: String?): Single<BaseBean<List<SectionBean>>> {
        return NetAppProvider.requestService2.getResubmitPostPlate(type)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun submitTopic(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitPost(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun fetchHotTopics(accessToken: String?): Single<BaseBean<List<HotTopicList>>> {
        return NetAppProvider.requestService2.searchPostThemes(accessToken)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun uploadImages(imgBase64: ArrayList<String>): Single<BaseBean<LoadImageBean>> {
        // Only method here that uses requestImgService2 instead of requestService2. The imgBase64
        // list is passed whole to upLoadImage, not split per image.
        return NetAppProvider.requestImgService2.upLoadImage(imgBase64)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}

/*
 * Runs the note list screen: pages through a node's notes and adds, edits and deletes notes. Each
 * request is encoded as JSON through JsonUtils and sent via PolyvNoteModel. Every call shows
 * loading first and dismisses it in both callbacks, then sends code 0 to a success callback and
 * other codes or thrown errors to showError. The only shared state is mPage, which the list
 * request reads and advances. Adding a note with images chains two calls: an image upload, then
 * the note post carrying the returned image id.
 */
package com.easefun.polyv.livecloudclass.modules.note.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.bean.LoadImageBean
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean
import com.easefun.polyv.livecloudclass.modules.note.mvp.contract.PolyvNoteContract
import com.easefun.polyv.livecloudclass.modules.note.mvp.model.PolyvNoteModel
import io.reactivex.functions.Consumer

class PolyvNotePresenter : BasePresenter<PolyvNoteContract.View>(), PolyvNoteContract.Presenter {

    /**
     * Created lazily on the first request.
     */
    private val model: PolyvNoteModel by lazy { PolyvNoteModel() }
    /**
     * 页码
     */
    private var mPage = 1

    /**
     * 获取笔记列表
     */
    override fun requestNoteList(node_id: String, page: Int?) {
        checkViewAttached()
        // A null page reuses the counter, so callers pass 1 to refresh and null to load the next
        // page. For example, after page 1 succeeds mPage is 2, and a null call then asks for page
        // 2.
        mPage = page ?: mPage
        val map = HashMap<String, Any>()
        map["node_id"] = node_id
        map["page"] = mPage
        // The page size is fixed here and must match the 20 checked below, which decides whether
        // more pages exist.
        map["limit"] = 20
        mRootView?.showLoading()
        val disposable = model.getNoteList(JsonUtils.encode(map))
            .subscribe(Consumer<BaseBean<List<MyNoteBean>>> { noteBeanBaseBean ->
                mRootView?.run {
                    dismissLoading()
                    if (noteBeanBaseBean.code != 0) {
                        showError(noteBeanBaseBean.msg, noteBeanBaseBean.code)
                    } else {
                        // Only the first page can produce the empty state. Page 1 with items
                        // replaces the list, page 1 with none shows the empty view, and any later
                        // page is appended even if it is empty.
                        if (mPage == 1) {
                            if (!noteBeanBaseBean.data.isEmpty()) {
                                getNoteList(noteBeanBaseBean.data)
                            } else {
                                freshEmpty()
                            }
                        } else {
                            setLoadMore(noteBeanBaseBean.data)
                        }
                        // A short page marks the end: 20 items leaves loading more open, while 7
                        // items calls setLoadComplete. An empty first page also counts as short.
                        if (noteBeanBaseBean.data.size < 20) setLoadComplete()
                        // The counter advances only on code 0, so the next null call requests a
                        // failed page again.
                        mPage++
                    }
                }
            }, Consumer<Throwable> {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode()
                    )
                }
            })
        addSubscription(disposable)
    }

    /**
     * 添加笔记
     */
    override fun requestAddNote(imgs: ArrayList<String>?, map: HashMap<String, Any>) {
        // Without images, the map the caller built, such as node_id and note_content, is posted
        // unchanged.
        if (imgs.isNullOrEmpty()) {//不包含图片
            mRootView?.showLoading()
            val disposable = model.addNote(JsonUtils.encode(map))
                .subscribe(
                    Consumer<BaseBean<Any>> { beanBaseBean ->
                        mRootView?.run {
                            dismissLoading()
                            if (beanBaseBean.code != 0) {
                                showError(beanBaseBean.msg, beanBaseBean.code)
                            } else {
                                addNoteSuccess(beanBaseBean.msg)
                            }
                        }
                    },
                    Consumer<Throwable> {
                        mRootView?.run {
                            dismissLoading()
                            showError(
                                ApiExceptionHandler.toMessage(it),
                                ApiExceptionHandler.errorCode()
                            )
                        }
                    }
                )
            addSubscription(disposable)
        } else {//包含图片
            // With images, the upload runs first, and the note is posted only from the upload
            // success callback. An upload error or non-zero code ends the flow with showError, and
            // no note request is sent.
            checkViewAttached()
            mRootView?.showLoading()
            val disposable = model.upLoadImage(imgs)
                .subscribe(
                    Consumer<BaseBean<LoadImageBean>> { beanBaseBean ->
                        mRootView?.run {
                            // Loading is dismissed here and shown again by requestAddNote2 for the
                            // second call.
                            dismissLoading()
                            if (beanBaseBean.code != 0) {
                                showError(beanBaseBean.msg, beanBaseBean.code)
                            } else {
                                requestAddNote2(
                                    beanBaseBean.data.imgs,
                                    map
                                )
                            }
                        }
                    },
                    Consumer<Throwable> {
                        mRootView?.run {
                            dismissLoading()
                            showError(
                                ApiExceptionHandler.toMessage(it),
                                ApiExceptionHandler.errorCode()
                            )
                        }
                    }
                )
            addSubscription(disposable)
        }
    }

    /**
     * 添加笔记（有图）
     */
    private fun requestAddNote2(imgs: ArrayList<String>, map: HashMap<String, Any>) {
        checkViewAttached()
        // Only the first id returned by the upload is stored under note_img, and it is written
        // into the caller's map itself.
        map["note_img"] = imgs[0]
        mRootView?.showLoading()
        val disposable = model.addNote(JsonUtils.encode(map))
            .subscribe(
                Consumer<BaseBean<Any>> {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            addNoteSuccess(it.msg)
                        }
                    }
                },
                Consumer<Throwable> {
                    mRootView?.run {
                        dismissLoading()
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                }
            )
        addSubscription(disposable)
    }

    /**
     * 修改笔记
     */
    override fun requestChangeNote(note_id: String, note_content: String) {
        // Builds the body from the note id and the new content only, and reports success through
        // changeNoteSuccess.
        val map = HashMap<String, Any>()
        map["note_id"] = note_id
        map["note_content"] = note_content
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.changeNoteDetail(JsonUtils.encode(map))
            .subscribe(
                Consumer<BaseBean<Any>> {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            changeNoteSuccess(it.msg)
                        }
                    }
                },
                Consumer<Throwable> {
                    mRootView?.run {
                        dismissLoading()
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                }
            )
        addSubscription(disposable)
    }

    /**
     * 删除笔记
     */
    override fun requestDeleteNote(node_id: ArrayList<String>) {
        val map = HashMap<String, Any>()
        // The whole list is sent as one note_ids array, so several notes are deleted with one
        // request and one deleteNoteSuccess callback.
        map["note_ids"] = node_id
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.deleteNote(JsonUtils.encode(map))
            .subscribe(
                Consumer<BaseBean<Any>> {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            deleteNoteSuccess(it.msg)
                        }
                    }
                },
                Consumer<Throwable> {
                    mRootView?.run {
                        dismissLoading()
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                }
            )
        addSubscription(disposable)
    }


}

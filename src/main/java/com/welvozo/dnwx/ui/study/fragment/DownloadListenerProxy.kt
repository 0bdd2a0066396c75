/*
 * Forwards Aria download task events to a DetailFragment; setListener must be called first to bind
 * the fragment.
 */
package com.welvozo.dnwx.ui.study.fragment

import com.arialyy.aria.core.scheduler.AptNormalTaskListener
import com.arialyy.aria.core.task.DownloadTask

class `DetailFragment$$DownloadListenerProxy` : AptNormalTaskListener<DownloadTask>() {
    private lateinit var obj: DetailFragment
    override fun setListener(obj: Any) {
        this.obj = obj as DetailFragment
    }

    override fun onTaskComplete(task: DownloadTask?) {
        this.obj.taskComplete(task)
    }

    /**
     * The exception is dropped; only the task reaches taskFail.
     */
    override fun onTaskFail(task: DownloadTask?, e: Exception?) {
        this.obj.taskFail(task)
    }

    override fun onTaskRunning(task: DownloadTask) {
        this.obj.onTaskRunning(task)
    }
}

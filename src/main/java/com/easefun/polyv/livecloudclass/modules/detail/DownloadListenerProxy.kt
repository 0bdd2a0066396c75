/*
 * Keeps the fragment handed to setListener and passes it the running, complete and fail events.
 * The exception of a failure is not passed on.
 */
package com.easefun.polyv.livecloudclass.modules.detail

import com.arialyy.aria.core.scheduler.AptNormalTaskListener
import com.arialyy.aria.core.task.DownloadTask

/**
 * What Aria's annotation processor generates for PolyvDetailFragment: forwards Aria download
 * events to its @Download methods. Aria finds it by name when the fragment registers.
 */
class `PolyvDetailFragment$$DownloadListenerProxy` : AptNormalTaskListener<DownloadTask>() {
    /**
     * setListener must run before any event arrives; otherwise reading obj throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var obj: PolyvDetailFragment
    override fun setListener(obj: Any) {
        this.obj = obj as PolyvDetailFragment
    }

    override fun onTaskRunning(task: DownloadTask) {
        this.obj.onTaskRunning(task)
    }

    override fun onTaskComplete(task: DownloadTask?) {
        this.obj.taskComplete(task)
    }

    override fun onTaskFail(task: DownloadTask?, e: Exception?) {
        this.obj.taskFail(task)
    }
}

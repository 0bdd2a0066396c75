/*
 * Relays each Aria download task callback one to one onto a DownloadedFragment held in obj.
 * setListener must run before any event arrives, because obj is lateinit and reading it first
 * throws UninitializedPropertyAccessException.
 */
package com.welvozo.dnwx.ui.mine.fragment

import com.arialyy.aria.core.scheduler.AptNormalTaskListener
import com.arialyy.aria.core.task.DownloadTask

/**
 * What Aria's annotation processor generates for DownloadedFragment: forwards Aria download events
 * to its @Download methods. Aria finds it by name when the fragment registers.
 */
class `DownloadedFragment$$DownloadListenerProxy` : AptNormalTaskListener<DownloadTask>() {
    private lateinit var obj: DownloadedFragment
    override fun setListener(obj: Any) {
        // The cast throws ClassCastException for any other object, so only a DownloadedFragment
        // can be registered here.
        this.obj = obj as DownloadedFragment
    }

    override fun onPre(task: DownloadTask) {
        this.obj.taskPre(task)
    }

    override fun onWait(task: DownloadTask) {
        this.obj.taskWait(task)
    }

    override fun onTaskStart(task: DownloadTask) {
        this.obj.taskStart(task)
    }

    override fun onTaskResume(task: DownloadTask) {
        this.obj.taskResume(task)
    }

    override fun onTaskRunning(task: DownloadTask) {
        this.obj.taskRunning(task)
    }

    override fun onTaskStop(task: DownloadTask) {
        this.obj.taskStop(task)
    }

    override fun onTaskCancel(task: DownloadTask) {
        this.obj.taskCancel(task)
    }

    override fun onTaskComplete(task: DownloadTask) {
        this.obj.taskComplete(task)
    }

    override fun onTaskFail(task: DownloadTask?, e: Exception?) {
        // Both parameters are nullable; taskFail receives the task, possibly null, and the
        // exception e is not passed on.
        this.obj.taskFail(task)
    }
}

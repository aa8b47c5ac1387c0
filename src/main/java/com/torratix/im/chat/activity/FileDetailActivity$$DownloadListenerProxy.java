/*
 * Forwards Aria download events for a FileDetailActivity: setListener stores the activity, and
 * each task event then calls the matching activity handler. setListener must run before any event
 * arrives.
 */
package com.torratix.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/** Aria下载监听器Proxy类 */
public final class FileDetailActivity$$DownloadListenerProxy
extends AptNormalTaskListener<DownloadTask> {
    private FileDetailActivity activity;

    @Override
    public void setListener(Object obj) {
        activity = (FileDetailActivity) obj;
    }

    @Override
    public void onPre(DownloadTask task) {
        activity.onPreTask(task);
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        activity.onTaskRunning(task);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        activity.onTaskComplete(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        // The exception is dropped, so the activity learns only that this task failed.
        activity.onTaskFail(task);
    }

    /**
     * Resume and stop share one handler, which redraws the screen from the task's current state.
     */
    @Override
    public void onTaskResume(DownloadTask task) {
        activity.onTaskResumeOrStop(task);
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        activity.onTaskResumeOrStop(task);
    }
}

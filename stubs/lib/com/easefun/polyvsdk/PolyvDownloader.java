package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderWaitingListener;

import com.easefun.polyvsdk.video.PolyvVideoUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the Polyv VOD SDK downloader (com.easefun.polyvsdk.PolyvDownloader). The VOD
 * servers can't be reached, so a download grows the file "vid_bitrate.mp4" (".mp3" for other
 * file types) in PolyvSDKClient's download folder to the size PolyvVideoVO gives, in ten steps of
 * 200 ms on the main looper, as a sparse file of zeros. It goes waiting (when the queue is full),
 * downloading, stopped or done, and reports each step to its listeners; a stopped download goes
 * on from the bytes already written. The finished file is what PolyvVideoUtil finds.
 */
public class PolyvDownloader {
    private static final int IDLE = 0, WAITING = 1, DOWNLOADING = 2, STOPPED = 3, DONE = 4;
    private static final int STEPS = 10;
    private static final long STEP_MS = 200;

    private final String vid;
    private final int bitrate;
    private final int fileType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step = this::step;
    private int state = IDLE;
    private long total;
    private IPolyvDownloaderProgressListener2 progressListener;
    private IPolyvDownloaderSpeedListener speedListener;
    private IPolyvDownloaderStartListener2 startListener;
    private IPolyvDownloaderWaitingListener waitingListener;

    PolyvDownloader(String vid, int bitrate, int fileType) {
        this.vid = vid;
        this.bitrate = bitrate;
        this.fileType = fileType;
    }

    public void start(Context context) {
        PolyvSDKClient.getInstance().rememberContext(context);
        if (state == DOWNLOADING || state == WAITING) {
            return;
        }
        if (PolyvDownloaderManager.hasFreeSlot()) {
            begin();
        } else {
            state = WAITING;
            if (waitingListener != null) {
                waitingListener.onEnterWaiting();
            }
        }
    }

    public void stop() {
        handler.removeCallbacks(step);
        if (state == DOWNLOADING || state == WAITING) {
            state = STOPPED;
            PolyvDownloaderManager.startWaiting();
        }
    }

    /** Stops and removes the file, finished or not. */
    public void delete() {
        stop();
        File file = file(false);
        if (file != null) {
            file.delete();
            file(true).delete();
        }
        state = IDLE;
    }

    public boolean isDownloading() {
        return state == DOWNLOADING;
    }

    boolean isWaiting() {
        return state == WAITING;
    }

    public void setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2 listener) {
        progressListener = listener;
    }

    public void setPolyvDownloadSpeedListener(IPolyvDownloaderSpeedListener listener) {
        speedListener = listener;
    }

    public void setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 listener) {
        startListener = listener;
    }

    public void setPolyvDownloadWaitingListener(IPolyvDownloaderWaitingListener listener) {
        waitingListener = listener;
    }

    void begin() {
        if (vid == null || vid.trim().isEmpty()) {
            fail(PolyvDownloaderErrorReason.ErrorType.VID_IS_EMPTY);
            return;
        }
        File file = file(true);
        if (file == null) {
            fail(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_DIR_IS_NULL);
            return;
        }
        total = new Video(vid).getFileSizeMatchVideoType(Math.max(bitrate, 1), fileType);
        state = DOWNLOADING;
        if (startListener != null) {
            startListener.onStart();
        }
        handler.post(step);
    }

    private void step() {
        File part = file(false);
        File done = file(true);
        if (done.exists()) {
            if (progressListener != null) {
                progressListener.onDownload(done.length(), done.length());
            }
            finish();
            return;
        }
        long current = Math.min(total, part.length() + Math.max(1, total / STEPS));
        try {
            part.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
                out.setLength(current);
            }
        } catch (IOException e) {
            fail(PolyvDownloaderErrorReason.ErrorType.WRITE_FILE_FAILED);
            return;
        }
        if (speedListener != null) {
            speedListener.onSpeed((int) Math.min(Integer.MAX_VALUE, total / STEPS * 1000 / STEP_MS));
        }
        if (progressListener != null) {
            progressListener.onDownload(current, total);
        }
        if (current < total) {
            handler.postDelayed(step, STEP_MS);
        } else if (part.renameTo(done)) {
            finish();
        } else {
            fail(PolyvDownloaderErrorReason.ErrorType.WRITE_FILE_FAILED);
        }
    }

    private void finish() {
        state = DONE;
        if (progressListener != null) {
            progressListener.onDownloadSuccess(bitrate);
        }
        PolyvDownloaderManager.startWaiting();
    }

    private void fail(PolyvDownloaderErrorReason.ErrorType type) {
        state = STOPPED;
        if (progressListener != null) {
            progressListener.onDownloadFail(new PolyvDownloaderErrorReason(type));
        }
        PolyvDownloaderManager.startWaiting();
    }

    /** The finished file, or the one being written; null without a download folder. */
    private File file(boolean finished) {
        File file = PolyvVideoUtil.getLocalFile(vid, bitrate, fileType);
        return file == null || finished ? file : new File(file.getPath() + ".part");
    }
}

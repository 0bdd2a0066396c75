package com.easefun.polyvsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Polyv VOD SDK download manager (com.easefun.polyvsdk.PolyvDownloaderManager):
 * one PolyvDownloader per vid, bit rate and file type, with at most the queue count downloading
 * at once; the others wait and start in order as slots free up.
 */
public class PolyvDownloaderManager {
    private static final Map<String, PolyvDownloader> DOWNLOADERS = new LinkedHashMap<>();
    private static int queueCount = 1;

    public static String getKey(String vid, int bitrate, int fileType) {
        return vid + "_" + bitrate + "_" + fileType;
    }

    public static synchronized PolyvDownloader getPolyvDownloader(String vid, int bitrate, int fileType) {
        String key = getKey(vid, bitrate, fileType);
        PolyvDownloader downloader = DOWNLOADERS.get(key);
        if (downloader == null) {
            downloader = new PolyvDownloader(vid, bitrate, fileType);
            DOWNLOADERS.put(key, downloader);
        }
        return downloader;
    }

    /** Stops the downloader and forgets it; the caller may then delete() its file. */
    public static synchronized PolyvDownloader clearPolyvDownload(String vid, int bitrate, int fileType) {
        PolyvDownloader downloader = DOWNLOADERS.remove(getKey(vid, bitrate, fileType));
        if (downloader == null) {
            downloader = new PolyvDownloader(vid, bitrate, fileType);
        }
        downloader.stop();
        return downloader;
    }

    public static synchronized boolean isWaitingDownload(String vid, int bitrate, int fileType) {
        PolyvDownloader downloader = DOWNLOADERS.get(getKey(vid, bitrate, fileType));
        return downloader != null && downloader.isWaiting();
    }

    /** Starts every known downloader whose key is not in excludeKeys. */
    public static void startUnfinished(List<String> excludeKeys, Context context) {
        for (Map.Entry<String, PolyvDownloader> entry : snapshot()) {
            if (excludeKeys == null || !excludeKeys.contains(entry.getKey())) {
                entry.getValue().start(context);
            }
        }
    }

    public static void stopAll() {
        for (Map.Entry<String, PolyvDownloader> entry : snapshot()) {
            entry.getValue().stop();
        }
    }

    public static void setDownloadQueueCount(int count) {
        queueCount = Math.max(1, count);
    }

    static synchronized boolean hasFreeSlot() {
        int running = 0;
        for (PolyvDownloader downloader : DOWNLOADERS.values()) {
            if (downloader.isDownloading()) {
                running++;
            }
        }
        return running < queueCount;
    }

    /** Starts waiting downloaders, oldest first, while slots are free. */
    static void startWaiting() {
        for (Map.Entry<String, PolyvDownloader> entry : snapshot()) {
            if (entry.getValue().isWaiting() && hasFreeSlot()) {
                entry.getValue().begin();
            }
        }
    }

    private static synchronized List<Map.Entry<String, PolyvDownloader>> snapshot() {
        return new ArrayList<>(DOWNLOADERS.entrySet());
    }
}

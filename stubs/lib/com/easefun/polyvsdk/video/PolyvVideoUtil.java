package com.easefun.polyvsdk.video;

import android.util.SparseArray;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;

/**
 * Stand-in for the Polyv VOD SDK local-file checks (com.easefun.polyvsdk.video.PolyvVideoUtil):
 * looks for the finished files PolyvDownloader writes in PolyvSDKClient's download folder.
 */
public class PolyvVideoUtil {
    private static final int LEVELS = 3;

    /** Result of a local lookup: type 1 when a finished file exists, else 0. */
    public static class LocalVideo {
        private final File file;

        LocalVideo(File file) {
            this.file = file;
        }

        public boolean hasLocalVideo() {
            return file != null;
        }

        public int getType() {
            return file != null ? 1 : 0;
        }
    }

    /** Where a download of vid at the bit rate ends up: "vid_bitrate.mp4", ".mp3" for file types other than 0. */
    public static File getLocalFile(String vid, int bitrate, int fileType) {
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        if (dir == null || vid == null) {
            return null;
        }
        return new File(dir, vid + "_" + bitrate + (fileType == 0 ? ".mp4" : ".mp3"));
    }

    public static LocalVideo validateLocalVideo(String vid, int bitrate) {
        return new LocalVideo(existing(vid, bitrate, 0));
    }

    /** Any bit rate, the highest first. */
    public static LocalVideo validateLocalVideo(String vid) {
        for (int bitrate = LEVELS; bitrate >= 1; bitrate--) {
            File file = existing(vid, bitrate, 0);
            if (file != null) {
                return new LocalVideo(file);
            }
        }
        return new LocalVideo(null);
    }

    public static LocalVideo validateM3U8Video2(String vid, int bitrate) {
        return validateLocalVideo(vid, bitrate);
    }

    public static File validateMP3Audio(String vid, int bitrate) {
        return existing(vid, bitrate, 1);
    }

    /** The audio files of every bit rate, keyed by bit rate. */
    public static SparseArray<File> validateMP3Audio(String vid) {
        SparseArray<File> files = new SparseArray<>();
        for (int bitrate = 1; bitrate <= LEVELS; bitrate++) {
            File file = existing(vid, bitrate, 1);
            if (file != null) {
                files.put(bitrate, file);
            }
        }
        return files;
    }

    private static File existing(String vid, int bitrate, int fileType) {
        File file = getLocalFile(vid, bitrate, fileType);
        return file != null && file.isFile() ? file : null;
    }
}

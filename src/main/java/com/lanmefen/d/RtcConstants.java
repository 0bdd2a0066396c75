/*
 * Shared names and values for the WebRTC layer: a storage path, stream ids and track labels, codec
 * names, SDP parameter names, field-trial strings and legacy audio constraint keys. Everything is
 * a compile-time constant except STORAGE_DIR, which is computed when the class is first loaded.
 */
package com.lanmefen.d;

import android.os.Environment;

public class RtcConstants {
    /**
     * Read once at class initialisation; the trailing slash lets a file name be appended directly.
     */
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory() + "/";

    public static final String DTLS_SRTP_KEY_AGREEMENT = "DtlsSrtpKeyAgreement";

    public static final int VIDEO_SIZE_480 = 480;
    public static final int VIDEO_SIZE_360 = 360;
    public static final int VIDEO_SIZE_400 = 400;

    public static final int STREAM_TYPE_PUBLISH = 1;
    public static final int STREAM_TYPE_SUBSCRIBE = 2;

    /**
     * Two seconds.
     */
    public static final int DEFAULT_TIMEOUT_MS = 2000;
    //流ID
    public static final String CAMERA_STREAM_ID = "CAMERA_STREAM_ID";
    //视频流track
    public static final String VIDEO_TRACK_LABEL = "ANDOIT_VIDEO_TRACK";
    //音频流track
    public static final String AUDIO_TRACK_LABEL = "ANDOIT_AUDIO_TRACK";
    //桌面共享屏幕流ID
    public static final String SCREEN_STREAM_ID = "SCREEN_STREAM_ID";
    //桌面共享视频流track
    public static final String SCREEN_VIDEO_TRACK_ID = "SCREEN_VIDEO_TRACK_ID";


    public static final String VIDEO_CODEC_VP8 = "VP8";
    public static final String VIDEO_CODEC_VP9 = "VP9";
    public static final String VIDEO_CODEC_H264 = "H264";
    public static final String H264_BASELINE_PROFILE = "H264 Baseline";
    public static final String H264_HIGH_PROFILE = "H264 High";
    public static final String AUDIO_CODEC_OPUS = "opus";
    public static final String AUDIO_CODEC_ISAC = "ISAC";

    /**
     * SDP fmtp parameter that WebRTC reads as the starting video bitrate in kbps.
     */
    public static final String X_GOOGLE_START_BITRATE = "x-google-start-bitrate";


    /**
     * Field trials use WebRTC's "Name/Value/" form, and each string ends with a slash so several
     * can be joined by plain concatenation.
     */
    public static final String FLEXFEC_FIELD_TRIAL = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";

    public static final String VP8_FIELD_TRIAL = "WebRTC-IntelVP8/Enabled/";

    public static final String H264_HIGH_PROFILE_FIELD_TRIAL = "WebRTC-H264HighProfile/Enabled/";

    public static final String MIN_RESAMPLING_FIELD_TRIAL = "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";

    /**
     * Opus fmtp parameter that caps the average audio bitrate in bits per second.
     */
    public static final String MAX_AVERAGE_BITRATE = "maxaveragebitrate";

    public static final String GOOG_ECHO_CANCELLATION = "googEchoCancellation";
    public static final String GOOG_AUTO_GAIN_CONTROL = "googAutoGainControl";
    public static final String GOOG_HIGHPASS_FILTER = "googHighpassFilter";
    public static final String GOOG_NOISE_SUPPRESSION = "googNoiseSuppression";
    public static final String LEVEL_CONTROL = "levelControl";


}

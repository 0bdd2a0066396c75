/*
 * Converts between the URTC-package enums and models and their counterparts in the lanmefen define
 * package. When the class loads, the static block fills one EnumMap per enum pair by pairing
 * constants whose toString() values are equal; after that the maps are only read. Each enum method
 * that takes a URTC constant does a direct get() on the matching map. Each toUCloud* enum method
 * that takes a define constant searches the same map's values and returns the key, or a fixed
 * default. The stream-info and stats converters copy fields one by one and send their enum fields
 * through these lookups.
 */
package com.pelrinex.rtc.urtc.convert;

import com.pelrinex.rtc.urtc.enummeration.URTCSdkAudioDevice;
import com.pelrinex.rtc.urtc.enummeration.URTCSdkCaptureMode;
import com.pelrinex.rtc.urtc.enummeration.URTCSdkLogLevel;
import com.pelrinex.rtc.urtc.enummeration.URTCSdkMediaType;
import com.pelrinex.rtc.urtc.enummeration.URTCSdkMode;
import com.pelrinex.rtc.urtc.enummeration.URTCSdkNetWorkQuality;
import com.pelrinex.rtc.urtc.enummeration.URTCSdkPushEncode;
import com.pelrinex.rtc.urtc.enummeration.URTCSdkRoomType;
import com.pelrinex.rtc.urtc.enummeration.URTCSdkScaleType;
import com.pelrinex.rtc.urtc.enummeration.URTCSdkStreamRole;
import com.pelrinex.rtc.urtc.enummeration.URTCSdkStreamType;
import com.pelrinex.rtc.urtc.enummeration.URTCSdkTrackType;
import com.pelrinex.rtc.urtc.enummeration.URTCSdkVideoProfile;
import com.pelrinex.rtc.urtc.model.URTCSdkStats;
import com.pelrinex.rtc.urtc.model.URTCSdkStreamInfo;
import com.lanmefen.sdkengine.define.UCloudRtcSdkAudioDevice;
import com.lanmefen.sdkengine.define.UCloudRtcSdkCaptureMode;
import com.lanmefen.sdkengine.define.UCloudRtcSdkLogLevel;
import com.lanmefen.sdkengine.define.UCloudRtcSdkMediaType;
import com.lanmefen.sdkengine.define.UCloudRtcSdkMode;
import com.lanmefen.sdkengine.define.UCloudRtcSdkNetWorkQuality;
import com.lanmefen.sdkengine.define.UCloudRtcSdkPushEncode;
import com.lanmefen.sdkengine.define.UCloudRtcSdkRoomType;
import com.lanmefen.sdkengine.define.UCloudRtcSdkScaleType;
import com.lanmefen.sdkengine.define.UCloudRtcSdkStats;
import com.lanmefen.sdkengine.define.UCloudRtcSdkStreamInfo;
import com.lanmefen.sdkengine.define.UCloudRtcSdkStreamRole;
import com.lanmefen.sdkengine.define.UCloudRtcSdkStreamType;
import com.lanmefen.sdkengine.define.UCloudRtcSdkTrackType;
import com.lanmefen.sdkengine.define.UCloudRtcSdkVideoProfile;

import java.util.EnumMap;
import java.util.Map;


/**
 * All members are static, and no method writes to a map. Class initialization runs the static
 * block before any converter can run, so every lookup sees fully built maps.
 */
public class SdkTypeConverter {
    /**
     * Keyed by URTC constant. A key exists only if the define enum has a constant with the same
     * toString(). Otherwise get() returns null and the reverse scan falls back to its default.
     */
    private static final EnumMap<URTCSdkAudioDevice, UCloudRtcSdkAudioDevice> audioDeviceMap =
            new EnumMap<>(URTCSdkAudioDevice.class);

    /**
     * Read by both stream-info converters, both stats converters and the two media-type
     * converters.
     */
    private static final EnumMap<URTCSdkMediaType, UCloudRtcSdkMediaType> mediaTypeMap =
            new EnumMap<>(URTCSdkMediaType.class);

    private static final EnumMap<URTCSdkNetWorkQuality, UCloudRtcSdkNetWorkQuality> networkQualityMap =
            new EnumMap<>(URTCSdkNetWorkQuality.class);

    private static final EnumMap<URTCSdkRoomType, UCloudRtcSdkRoomType> roomTypeMap =
            new EnumMap<>(URTCSdkRoomType.class);

    private static final EnumMap<URTCSdkScaleType, UCloudRtcSdkScaleType> scaleTypeMap =
            new EnumMap<>(URTCSdkScaleType.class);

    private static final EnumMap<URTCSdkStreamRole, UCloudRtcSdkStreamRole> streamRoleMap =
            new EnumMap<>(URTCSdkStreamRole.class);

    private static final EnumMap<URTCSdkTrackType, UCloudRtcSdkTrackType> trackTypeMap =
            new EnumMap<>(URTCSdkTrackType.class);

    private static final EnumMap<URTCSdkVideoProfile, UCloudRtcSdkVideoProfile> videoProfileMap =
            new EnumMap<>(URTCSdkVideoProfile.class);

    /**
     * Same pairing rule as the maps above; used by toUCloudStreamType and toUrtcStreamType.
     */
    private final static EnumMap<URTCSdkStreamType, UCloudRtcSdkStreamType> streamTypeMap =
            new EnumMap<>(URTCSdkStreamType.class);

    /**
     * Read in one direction only, by toUCloudLogLevel; the same holds for pushEncodeMap.
     */
    private final static EnumMap<URTCSdkLogLevel, UCloudRtcSdkLogLevel> logLevelMap =
            new EnumMap<>(URTCSdkLogLevel.class);

    private static final EnumMap<URTCSdkPushEncode, UCloudRtcSdkPushEncode> pushEncodeMap =
            new EnumMap<>(URTCSdkPushEncode.class);

    /**
     * This map and captureModeMap are filled through buildEnumMapping, not by inline loops, with
     * the same pairing result. Each is read only by its single forward converter.
     */
    private static final EnumMap<URTCSdkMode, UCloudRtcSdkMode> modeMap =
            new EnumMap<>(URTCSdkMode.class);

    private static final EnumMap<URTCSdkCaptureMode, UCloudRtcSdkCaptureMode> captureModeMap =
            new EnumMap<>(URTCSdkCaptureMode.class);

    // Pairs constants of the two enums whose names match
    private static <K extends Enum<K>, V extends Enum<V>> void buildEnumMapping(Enum<K>[] sourceValues, Enum<V>[] targetValues, EnumMap enumMap) {

        // Compares every source with every target, so 5 source and 6 target constants mean 30
        // string comparisons. If two targets share a source's string, the later put replaces the
        // earlier one. Because the map parameter is a raw EnumMap, put still checks the key's
        // class at runtime and throws ClassCastException if sourceValues are not of the map's key
        // enum.
        for (Enum<K> sourceValue : sourceValues) {
            for (Enum<V> targetValue : targetValues) {

                if (sourceValue.toString().equals(targetValue.toString())) {
                    enumMap.put(sourceValue, targetValue);
                }
            }
        }
    }

    static {

        // Each loop below pairs constants the same way buildEnumMapping does. A URTC constant with
        // no same-named define constant is simply left out of its map.
        for (URTCSdkAudioDevice src : URTCSdkAudioDevice.values()) {
            for (UCloudRtcSdkAudioDevice dst : UCloudRtcSdkAudioDevice.values()) {
                if (src.toString().equals(dst.toString())) {
                    audioDeviceMap.put(src, dst);
                }
            }
        }

        for (URTCSdkMediaType src : URTCSdkMediaType.values()) {
            for (UCloudRtcSdkMediaType dst : UCloudRtcSdkMediaType.values()) {
                if (src.toString().equals(dst.toString())) {
                    mediaTypeMap.put(src, dst);
                }
            }
        }

        for (URTCSdkNetWorkQuality src : URTCSdkNetWorkQuality.values()) {
            for (UCloudRtcSdkNetWorkQuality dst : UCloudRtcSdkNetWorkQuality.values()) {
                if (src.toString().equals(dst.toString())) {
                    networkQualityMap.put(src, dst);
                }
            }
        }

        for (URTCSdkRoomType src : URTCSdkRoomType.values()) {
            for (UCloudRtcSdkRoomType dst : UCloudRtcSdkRoomType.values()) {
                if (src.toString().equals(dst.toString())) {
                    roomTypeMap.put(src, dst);
                }
            }
        }

        for (URTCSdkScaleType src : URTCSdkScaleType.values()) {
            for (UCloudRtcSdkScaleType dst : UCloudRtcSdkScaleType.values()) {
                if (src.toString().equals(dst.toString())) {
                    scaleTypeMap.put(src, dst);
                }
            }
        }

        for (URTCSdkStreamRole src : URTCSdkStreamRole.values()) {
            for (UCloudRtcSdkStreamRole dst : UCloudRtcSdkStreamRole.values()) {
                if (src.toString().equals(dst.toString())) {
                    streamRoleMap.put(src, dst);
                }
            }
        }

        for (URTCSdkTrackType src : URTCSdkTrackType.values()) {
            for (UCloudRtcSdkTrackType dst : UCloudRtcSdkTrackType.values()) {
                if (src.toString().equals(dst.toString())) {
                    trackTypeMap.put(src, dst);
                }
            }
        }

        for (URTCSdkVideoProfile src : URTCSdkVideoProfile.values()) {
            for (UCloudRtcSdkVideoProfile dst : UCloudRtcSdkVideoProfile.values()) {
                if (src.toString().equals(dst.toString())) {
                    videoProfileMap.put(src, dst);
                }
            }
        }

        for (URTCSdkStreamType src : URTCSdkStreamType.values()) {
            for (UCloudRtcSdkStreamType dst : UCloudRtcSdkStreamType.values()) {
                if (src.toString().equals(dst.toString())) {
                    streamTypeMap.put(src, dst);
                }
            }
        }

        for (URTCSdkLogLevel src : URTCSdkLogLevel.values()) {
            for (UCloudRtcSdkLogLevel dst : UCloudRtcSdkLogLevel.values()) {
                if (src.toString().equals(dst.toString())) {
                    logLevelMap.put(src, dst);
                }
            }
        }

        for (URTCSdkPushEncode src : URTCSdkPushEncode.values()) {
            for (UCloudRtcSdkPushEncode dst : UCloudRtcSdkPushEncode.values()) {
                if (src.toString().equals(dst.toString())) {
                    pushEncodeMap.put(src, dst);
                }
            }
        }

        buildEnumMapping(URTCSdkMode.values(), UCloudRtcSdkMode.values(), modeMap);

        buildEnumMapping(URTCSdkCaptureMode.values(), UCloudRtcSdkCaptureMode.values(), captureModeMap);

    }

    /**
     * Builds a new URTC stream info from a define-package one. A null src throws
     * NullPointerException at the first getter. The three has-flags, uid and both mute flags are
     * copied as they are.
     */
    public static URTCSdkStreamInfo toUCloudStreamInfo(UCloudRtcSdkStreamInfo src) {
        URTCSdkStreamInfo dst = new URTCSdkStreamInfo();

        dst.setHasAudio(src.isHasAudio());
        dst.setHasData(src.isHasData());
        dst.setHasVideo(src.isHasVideo());

        dst.setUid(src.getUId());
        dst.setMuteAudio(src.isMuteAudio());
        dst.setMuteVideo(src.isMuteVideo());

        // Same reverse scan as toUCloudMediaType, written inline. A media type with no paired URTC
        // key leaves MEDIA_TYPE_NULL.
        URTCSdkMediaType mediaTyp = URTCSdkMediaType.UCLOUD_RTC_SDK_MEDIA_TYPE_NULL;
        // The loop does not break. If two URTC keys held the same value, the key later in ordinal
        // order would win, because EnumMap iterates in ordinal order.
        for (Map.Entry<URTCSdkMediaType, UCloudRtcSdkMediaType> entry : mediaTypeMap.entrySet()) {
            if (entry.getValue() == src.getMediaType()) {
                mediaTyp = entry.getKey();
            }
        }

        dst.setMediaType(mediaTyp);


        return dst;
    }

    /**
     * Builds a new define-package stream info from a URTC one, copying the same fields as the
     * method above. The media type goes through a direct get(), so an unpaired or null URTC media
     * type becomes null.
     */
    public static UCloudRtcSdkStreamInfo toUrtcStreamInfo(URTCSdkStreamInfo src) {
        UCloudRtcSdkStreamInfo dst = new UCloudRtcSdkStreamInfo();

        dst.setHasAudio(src.isHasAudio());
        dst.setHasData(src.isHasData());
        dst.setHasVideo(src.isHasVideo());

        dst.setUid(src.getUId());
        dst.setMuteAudio(src.isMuteAudio());
        dst.setMuteVideo(src.isMuteVideo());

        dst.setMediaType(mediaTypeMap.get(src.getMediaType()));

        return dst;
    }

    /**
     * Copies bitrate, delay, loss, round-trip and uid unchanged. Media and track types go through
     * the reverse scans, so unmatched values become their NULL defaults rather than null.
     */
    public static URTCSdkStats toUCloudStats(UCloudRtcSdkStats src) {
        URTCSdkStats dst = new URTCSdkStats();

        dst.setBitrate(src.getBitrate());
        dst.setDelayMs(src.getDelayMs());
        dst.setLostpre(src.getLostpre());
        dst.setRttMsg(src.getRttMsg());
        dst.setUId(src.getUId());
        dst.setMediaType(toUCloudMediaType(src.getMediaType()));
        dst.setTrackType(toUCloudTrackType(src.getTrackType()));

        return dst;
    }

    /**
     * Mirror of toUCloudStats. Here media and track types use direct get(), so an unpaired URTC
     * constant yields null in the result.
     */
    public static UCloudRtcSdkStats toUrtcStats(URTCSdkStats src) {
        UCloudRtcSdkStats dst = new UCloudRtcSdkStats();

        dst.setBitrate(src.getBitrate());
        dst.setDelayMs(src.getDelayMs());
        dst.setLostpre(src.getLostpre());
        dst.setRttMsg(src.getRttMsg());
        dst.setUId(src.getUId());
        dst.setMediaType(toUrtcMediaType(src.getMediaType()));
        dst.setTrackType(toUrtcTrackType(src.getTrackType()));

        return dst;
    }

    /**
     * Reverse lookup by identity across all entries, linear in the map's size. If src is the value
     * stored under key K, K is returned. If src is null, or no key maps to it, the default NONE is
     * returned, since stored values are never null.
     */
    public static URTCSdkAudioDevice toUCloudAudioDevice(UCloudRtcSdkAudioDevice src) {
        URTCSdkAudioDevice dst = URTCSdkAudioDevice.UCLOUD_RTC_SDK_AUDIODEVICE_NONE;
        for (Map.Entry<URTCSdkAudioDevice, UCloudRtcSdkAudioDevice> entry : audioDeviceMap.entrySet()) {
            if (entry.getValue() == src) {
                dst = entry.getKey();
            }
        }
        return dst;
    }

    /**
     * Direct lookup. Returns null when src has no same-named define constant. A null src also
     * returns null, because EnumMap.get treats null as an absent key.
     */
    public static UCloudRtcSdkAudioDevice toUrtcAudioDevice(URTCSdkAudioDevice src) {
        return audioDeviceMap.get(src);
    }

    /**
     * Same reverse scan; BOTH is returned when src has no paired key.
     */
    public static URTCSdkStreamRole toUCloudStreamRole(UCloudRtcSdkStreamRole src) {
        URTCSdkStreamRole dst = URTCSdkStreamRole.UCLOUD_RTC_SDK_STREAM_ROLE_BOTH;
        for (Map.Entry<URTCSdkStreamRole, UCloudRtcSdkStreamRole> entry : streamRoleMap.entrySet()) {
            if (entry.getValue() == src) {
                dst = entry.getKey();
            }
        }
        return dst;
    }

    /**
     * Null for an unpaired or null src.
     */
    public static UCloudRtcSdkStreamRole toUrtcStreamRole(URTCSdkStreamRole src) {
        return streamRoleMap.get(src);
    }

    /**
     * Same reverse scan; LARGE is returned when src has no paired key.
     */
    public static URTCSdkRoomType toUCloudRoomType(UCloudRtcSdkRoomType src) {
        URTCSdkRoomType dst = URTCSdkRoomType.UCLOUD_RTC_SDK_ROOM_LARGE;
        for (Map.Entry<URTCSdkRoomType, UCloudRtcSdkRoomType> entry : roomTypeMap.entrySet()) {
            if (entry.getValue() == src) {
                dst = entry.getKey();
            }
        }
        return dst;
    }

    /**
     * Null for an unpaired or null src.
     */
    public static UCloudRtcSdkRoomType toUrtcRoomType(URTCSdkRoomType src) {
        return roomTypeMap.get(src);
    }

    /**
     * Same reverse scan; the 320_180 profile is returned when src has no paired key.
     */
    public static URTCSdkVideoProfile toUCloudVideoProfile(UCloudRtcSdkVideoProfile src) {
        URTCSdkVideoProfile dst = URTCSdkVideoProfile.UCLOUD_RTC_SDK_VIDEO_PROFILE_320_180;
        for (Map.Entry<URTCSdkVideoProfile, UCloudRtcSdkVideoProfile> entry : videoProfileMap.entrySet()) {
            if (entry.getValue() == src) {
                dst = entry.getKey();
            }
        }
        return dst;
    }

    /**
     * Null for an unpaired or null src.
     */
    public static UCloudRtcSdkVideoProfile toUrtcVideoProfile(URTCSdkVideoProfile src) {
        return videoProfileMap.get(src);
    }

    /**
     * Used by toUCloudStats. MEDIA_TYPE_NULL is returned when src has no paired key.
     */
    public static URTCSdkMediaType toUCloudMediaType(UCloudRtcSdkMediaType src) {
        URTCSdkMediaType dst = URTCSdkMediaType.UCLOUD_RTC_SDK_MEDIA_TYPE_NULL;
        for (Map.Entry<URTCSdkMediaType, UCloudRtcSdkMediaType> entry : mediaTypeMap.entrySet()) {
            if (entry.getValue() == src) {
                dst = entry.getKey();
            }
        }
        return dst;
    }

    /**
     * Used by toUrtcStats. Null for an unpaired or null src.
     */
    public static UCloudRtcSdkMediaType toUrtcMediaType(URTCSdkMediaType src) {
        return mediaTypeMap.get(src);
    }

    /**
     * Same reverse scan; ASPECT_FILL is returned when src has no paired key.
     */
    public static URTCSdkScaleType toUCloudScaleType(UCloudRtcSdkScaleType src) {
        URTCSdkScaleType dst = URTCSdkScaleType.UCLOUD_RTC_SDK_SCALE_ASPECT_FILL;
        for (Map.Entry<URTCSdkScaleType, UCloudRtcSdkScaleType> entry : scaleTypeMap.entrySet()) {
            if (entry.getValue() == src) {
                dst = entry.getKey();
            }
        }
        return dst;
    }

    /**
     * Null for an unpaired or null src.
     */
    public static UCloudRtcSdkScaleType toUrtcScaleType(URTCSdkScaleType src) {
        return scaleTypeMap.get(src);
    }

    /**
     * Used by toUCloudStats. TRACK_TYPE_NULL is returned when src has no paired key.
     */
    public static URTCSdkTrackType toUCloudTrackType(UCloudRtcSdkTrackType src) {
        URTCSdkTrackType dst = URTCSdkTrackType.UCLOUD_RTC_SDK_TRACK_TYPE_NULL;
        for (Map.Entry<URTCSdkTrackType, UCloudRtcSdkTrackType> entry : trackTypeMap.entrySet()) {
            if (entry.getValue() == src) {
                dst = entry.getKey();
            }
        }
        return dst;
    }

    /**
     * Used by toUrtcStats. Null for an unpaired or null src.
     */
    public static UCloudRtcSdkTrackType toUrtcTrackType(URTCSdkTrackType src) {
        return trackTypeMap.get(src);
    }

    /**
     * Same reverse scan; STREAM_TYPE_NULL is returned when src has no paired key.
     */
    public static URTCSdkStreamType toUCloudStreamType(UCloudRtcSdkStreamType src) {
        URTCSdkStreamType dst = URTCSdkStreamType.UCLOUD_RTC_SDK_STREAM_TYPE_NULL;
        for (Map.Entry<URTCSdkStreamType, UCloudRtcSdkStreamType> entry : streamTypeMap.entrySet()) {
            if (entry.getValue() == src) {
                dst = entry.getKey();
            }
        }
        return dst;
    }

    /**
     * Null for an unpaired or null src.
     */
    public static UCloudRtcSdkStreamType toUrtcStreamType(URTCSdkStreamType src) {
        return streamTypeMap.get(src);
    }

    /**
     * Same reverse scan; the BAD quality constant is returned when src has no paired key.
     */
    public static URTCSdkNetWorkQuality toUCloudNetworkQuality(UCloudRtcSdkNetWorkQuality src) {
        URTCSdkNetWorkQuality dst = URTCSdkNetWorkQuality.U_CLOUD_RTC_SDK_NET_WORK_QUALITY_BAD;
        for (Map.Entry<URTCSdkNetWorkQuality, UCloudRtcSdkNetWorkQuality> entry : networkQualityMap.entrySet()) {
            if (entry.getValue() == src) {
                dst = entry.getKey();
            }
        }
        return dst;
    }

    /**
     * Null for an unpaired or null src.
     */
    public static UCloudRtcSdkNetWorkQuality toUrtcNetworkQuality(URTCSdkNetWorkQuality src) {
        return networkQualityMap.get(src);
    }

    /**
     * The only converter for log levels, and it maps URTC to define. It returns null when the URTC
     * level has no same-named define level.
     */
    public static UCloudRtcSdkLogLevel toUCloudLogLevel(URTCSdkLogLevel urtcSdkLogLevel) {
        return logLevelMap.get(urtcSdkLogLevel);
    }

    /**
     * The only converter for push encodes, from URTC to define. It returns null when no same-named
     * define constant exists.
     */
    public static UCloudRtcSdkPushEncode toUCloudPushEncode(URTCSdkPushEncode urtcSdkPushEncode) {
        return pushEncodeMap.get(urtcSdkPushEncode);
    }

    /**
     * Reads modeMap, which buildEnumMapping filled. It returns null for an unpaired or null mode.
     */
    public static UCloudRtcSdkMode toUCloudMode(URTCSdkMode urtcSdkMode) {
        return modeMap.get(urtcSdkMode);
    }

    /**
     * Reads captureModeMap, which buildEnumMapping filled. It returns null for an unpaired or null
     * capture mode.
     */
    public static UCloudRtcSdkCaptureMode toUCloudCaptureMode(URTCSdkCaptureMode src) {
        return captureModeMap.get(src);
    }
}

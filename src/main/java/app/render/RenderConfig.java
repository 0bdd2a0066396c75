/*
 * Mutable holder for session and stream settings: string identifiers, video size and rates, and
 * several integer levels, audio values and times. Each field has a default and a plain getter and
 * setter. There is no validation, copying or cross-field check, so any value a caller passes,
 * including null or a negative number, is stored and returned as is. Nothing is synchronized, so
 * sharing an instance across threads needs outside locking.
 */
package app.render;

public class RenderConfig {
    /**
     * The string fields start as empty strings rather than null, so their getters return non-null
     * values unless a setter was given null.
     */
    private String channelId = "";
    private String token = "";
    private String userId = "";
    private String url = "";
    /**
     * The four video fields default to -1 and the other integer fields default to 0, so a 0 read
     * back from a video field was set by a caller.
     */
    private int width = -1;
    private int height = -1;
    private int frameRate = -1;
    private int bitrate = -1;
    private int mode = 0;
    private int volume = 0;
    private int quality = 0;
    private int brightness = 0;
    private String label = "";
    private int audioChannels = 0;
    private int sampleRate = 0;
    /**
     * startTime and endTime are independent; nothing checks that endTime is at or after startTime.
     */
    private int startTime = 0;
    private int endTime = 0;

    public int getAudioChannels() {
        return audioChannels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}

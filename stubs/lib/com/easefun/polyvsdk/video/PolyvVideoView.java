package com.easefun.polyvsdk.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnChangeModeListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureDoubleClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLongTouchListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoTimeoutListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Polyv VOD SDK video view (com.easefun.polyvsdk.video.PolyvVideoView). It
 * decodes no video: a vid "plays" by keeping time with the main looper's clock
 * (SystemClock.uptimeMillis), so position, speed, seeking, pausing and the end of the video
 * behave as in a player and drive the listeners the app sets. setVid loads the metadata
 * (PolyvSDKUtil), prepares on the next loop turn, calls the prepared listener and then starts
 * unless that listener paused. A local file (PolyvVideoUtil) makes it a local play. Gestures on
 * the view are turned into the gesture callbacks. The view itself shows a black frame.
 */
public class PolyvVideoView extends FrameLayout {
    /** Error reason: the vid is empty or unknown. */
    public static final int ERROR_VIDEO_NOT_FOUND = 1;
    /** Error reason: a local-only play found no downloaded file. */
    public static final int ERROR_LOCAL_FILE_MISSING = 2;

    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, COMPLETED = 3, ERROR = 4;
    private static final int STEPS_PER_WIDTH = 100;
    private static final int STEPS_PER_HEIGHT = 20;
    private static final Map<String, Integer> LAST_POSITIONS = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable prepareTask = this::prepare;
    private final Runnable completionTask = this::complete;
    private final GestureDetector gestureDetector;

    private int state = IDLE;
    private String vid;
    private int bitRate;
    private boolean localOnly;
    private boolean localPlay;
    private Video video;
    private int duration;
    private long positionAtMark;
    private long markTime;
    private boolean playing;
    private boolean startAfterPrepared;
    private float speed = 1f;
    private String priorityMode = "video";
    private int resumeAt = -1;

    private boolean autoContinue;
    private boolean needGestureDetector;
    private boolean disableScreenCAP;
    private boolean openTeaserWhenLocalPlay;
    private boolean openQuestion;
    private boolean openMarquee;
    private View bufferingIndicator;
    private PolyvMarqueeView marqueeView;

    private IPolyvOnPreparedListener2 preparedListener;
    private IPolyvOnVideoPlayErrorListener2 errorListener;
    private IPolyvOnCompletionListener2 completionListener;
    private IPolyvOnSeekCompleteListener2 seekCompleteListener;
    private IPolyvOnInfoListener2 infoListener;
    private IPolyvOnPlayPauseListener playPauseListener;
    private IPolyvOnChangeModeListener changeModeListener;
    private IPolyvOnGestureLeftUpListener leftUpListener;
    private IPolyvOnGestureLeftDownListener leftDownListener;
    private IPolyvOnGestureRightUpListener rightUpListener;
    private IPolyvOnGestureRightDownListener rightDownListener;
    private IPolyvOnGestureSwipeLeftListener swipeLeftListener;
    private IPolyvOnGestureSwipeRightListener swipeRightListener;
    private IPolyvOnGestureClickListener clickListener;
    private IPolyvOnGestureDoubleClickListener doubleClickListener;
    private IPolyvOnGestureLongTouchListener longTouchListener;

    // Gesture in progress: 0 none, 1 horizontal swipe, 2 vertical on the left, 3 vertical on the right.
    private int scrollKind;
    private int stepsSent;
    private boolean longPressing;
    private boolean longPressInLeft;

    public PolyvVideoView(Context context) {
        this(context, null);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        gestureDetector = new GestureDetector(context, new Gestures());
    }

    // ---- the video ----

    /** Loads vid at bit rate level bitrate (0 = automatic); with localOnly only a downloaded file plays. */
    public void setVid(String vid, int bitrate, boolean localOnly) {
        stopClock();
        this.vid = vid;
        this.bitRate = bitrate;
        this.localOnly = localOnly;
        video = null;
        duration = 0;
        positionAtMark = 0;
        resumeAt = -1;
        state = PREPARING;
        showIndicator(true);
        if (infoListener != null) {
            // Sends the buffering-start code once, before preparing, and 702 once after. A real
            // streaming player reports 701 and 702 each time buffering begins and ends during
            // playback, and this stub never does so once a video is prepared.
            infoListener.onInfo(701, 0);
        }
        handler.removeCallbacks(prepareTask);
        handler.post(prepareTask);
    }

    private void prepare() {
        if (state != PREPARING) {
            return;
        }
        try {
            video = PolyvSDKUtil.loadVideoJSON2Video(vid);
        } catch (IllegalArgumentException e) {
            fail(ERROR_VIDEO_NOT_FOUND);
            return;
        }
        localPlay = bitRate == 0 ? PolyvVideoUtil.validateLocalVideo(vid).hasLocalVideo()
                : PolyvVideoUtil.validateLocalVideo(vid, bitRate).hasLocalVideo();
        if (localOnly && !localPlay) {
            fail(ERROR_LOCAL_FILE_MISSING);
            return;
        }
        duration = video.getDurationSeconds() * 1000;
        Integer last = resumeAt >= 0 ? Integer.valueOf(resumeAt) : autoContinue ? LAST_POSITIONS.get(vid) : null;
        positionAtMark = last != null && last < duration ? last : 0;
        resumeAt = -1;
        state = PREPARED;
        showIndicator(false);
        if (infoListener != null) {
            infoListener.onInfo(702, 0);
        }
        startAfterPrepared = true;
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
        if (startAfterPrepared && state == PREPARED) {
            start();
        }
    }

    private void fail(int reason) {
        state = ERROR;
        showIndicator(false);
        if (errorListener != null) {
            errorListener.onVideoPlayError(reason);
        }
    }

    private void complete() {
        positionAtMark = duration;
        playing = false;
        state = COMPLETED;
        LAST_POSITIONS.remove(vid);
        if (completionListener != null) {
            completionListener.onCompletion();
        }
        if (playPauseListener != null) {
            playPauseListener.onCompletion();
        }
    }

    /** Plays from the current position, or from the start once the video has ended. */
    public void start() {
        if (state == COMPLETED) {
            positionAtMark = 0;
            state = PREPARED;
        }
        if (state != PREPARED || playing) {
            return;
        }
        markTime = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
        if (playPauseListener != null) {
            playPauseListener.onPlay();
        }
    }

    public void pause() {
        startAfterPrepared = false;
        if (!playing) {
            return;
        }
        stopClock();
        if (playPauseListener != null) {
            playPauseListener.onPause();
        }
    }

    /** Same as pause(); the flag only tells that the pause came from the app rather than the user. */
    public void pause(boolean fromApp) {
        pause();
    }

    public void seekTo(int position) {
        if (state != PREPARED && state != COMPLETED) {
            return;
        }
        if (state == COMPLETED) {
            state = PREPARED;
        }
        positionAtMark = Math.max(0, Math.min(position, duration));
        markTime = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
        if (seekCompleteListener != null) {
            // The seek-complete callback runs synchronously inside seekTo, before it returns. A
            // real player reports it later, once the decoder has moved to the new position.
            seekCompleteListener.onSeekComplete();
        }
    }

    /** Stops and forgets the video, keeping its position for setAutoContinue. */
    public void release() {
        if (vid != null && state == PREPARED) {
            LAST_POSITIONS.put(vid, getCurrentPosition());
        }
        stopClock();
        handler.removeCallbacks(prepareTask);
        state = IDLE;
        video = null;
        duration = 0;
        positionAtMark = 0;
        showIndicator(false);
    }

    public void destroy() {
        release();
        preparedListener = null;
        errorListener = null;
        completionListener = null;
        playPauseListener = null;
    }

    /** Loads the current vid again from where it stood; every route serves the same stand-in video. */
    public void changeRoute(int route) {
        if (vid != null) {
            int at = state == PREPARED ? getCurrentPosition() : -1;
            setVid(vid, bitRate, localOnly);
            resumeAt = at;
        }
    }

    /** Pauses when the screen goes to the background; true when it was playing. */
    public boolean onActivityStop() {
        boolean wasPlaying = playing;
        pause();
        return wasPlaying;
    }

    public void onActivityResume() {
        start();
    }

    private void stopClock() {
        if (playing) {
            positionAtMark = getCurrentPosition();
            playing = false;
        }
        handler.removeCallbacks(completionTask);
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        handler.postDelayed(completionTask, (long) Math.ceil((duration - positionAtMark) / speed));
    }

    private void showIndicator(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? VISIBLE : GONE);
        }
    }

    // ---- state ----

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        if (!playing) {
            return (int) positionAtMark;
        }
        long position = positionAtMark + (long) ((SystemClock.uptimeMillis() - markTime) * speed);
        return (int) Math.min(position, duration);
    }

    /** Length in ms, 0 until prepared. */
    public int getDuration() {
        return duration;
    }

    public Video getVideo() {
        return video;
    }

    /** The level asked for, or the highest level of the video when that was 0 (automatic). */
    public int getBitRate() {
        return bitRate != 0 || video == null ? bitRate : video.getDfNum();
    }

    public boolean isInPlaybackState() {
        return state == PREPARED || state == COMPLETED;
    }

    public boolean isCompletedState() {
        return state == COMPLETED;
    }

    public boolean isExceptionCompleted() {
        return state == ERROR;
    }

    public boolean isLocalPlay() {
        return localPlay;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        if (playing) {
            positionAtMark = getCurrentPosition();
            markTime = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        if (playing) {
            scheduleCompletion();
        }
    }

    public String getPriorityMode() {
        return priorityMode;
    }

    /** "video" or "audio"; a change is reported to the change-mode listener. */
    public void setPriorityMode(String mode) {
        if (mode == null || mode.equals(priorityMode)) {
            return;
        }
        priorityMode = mode;
        if (changeModeListener != null) {
            changeModeListener.onChangeMode(mode);
        }
    }

    // ---- device ----

    /** Window brightness 0..100; the system setting when the window follows it. */
    public int getBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        if (value >= 0) {
            return Math.round(value * 100);
        }
        int system = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        return system * 100 / 255;
    }

    public void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = Math.max(1, Math.min(100, brightness)) / 100f;
        activity.getWindow().setAttributes(attributes);
    }

    /** Media volume 0..100. */
    public int getVolume() {
        AudioManager audio = audio();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max == 0 ? 0 : audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    public void setVolume(int volume) {
        AudioManager audio = audio();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(100, volume)) * max / 100, 0);
    }

    private AudioManager audio() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** What the view shows, or null before it is laid out. */
    public Bitmap screenshot() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and its children into the bitmap. With no decoded video, the result is
        // the black background plus any overlay views, not a video frame.
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** With disable set, the window is kept out of screenshots and casting. */
    public void disableScreenCAP(Activity activity, boolean disable) {
        disableScreenCAP = disable;
        if (disable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public boolean isDisableScreenCAP() {
        return disableScreenCAP;
    }

    // ---- attached views ----

    public void setMediaController(IPolyvMediaController controller) {
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setAuxiliaryVideoView(PolyvAuxiliaryVideoView view) {
        if (view != null) {
            view.hide();
        }
    }

    public void setPlayerBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
    }

    public void setMarqueeView(PolyvMarqueeView view, PolyvMarqueeItem item) {
        marqueeView = view;
        if (view != null && item != null) {
            view.setMarqueeItem(item);
            view.setVisibility(openMarquee ? VISIBLE : GONE);
        }
    }

    // ---- settings ----

    /** Teasers (ads before the video): the stand-in has none. */
    public void setOpenTeaser(boolean open) {
    }

    public boolean isOpenTeaserWhenLocalPlay() {
        return openTeaserWhenLocalPlay;
    }

    public void setOpenTeaserWhenLocalPlay(boolean open) {
        openTeaserWhenLocalPlay = open;
    }

    /** In-video questions: the stand-in's videos have none. */
    public boolean isOpenQuestion() {
        return openQuestion;
    }

    public void setOpenQuestion(boolean open) {
        openQuestion = open;
    }

    public boolean isOpenMarquee() {
        return openMarquee;
    }

    public void setOpenMarquee(boolean open) {
        openMarquee = open;
        if (marqueeView != null) {
            marqueeView.setVisibility(open ? VISIBLE : GONE);
        }
    }

    /** Preloading: nothing to fetch in the stand-in. */
    public void setOpenPreload(boolean open, int count) {
    }

    /** With autoContinue, a vid played before in this process goes on from where it was left. */
    public void setAutoContinue(boolean autoContinue) {
        this.autoContinue = autoContinue;
    }

    public void setNeedGestureDetector(boolean need) {
        needGestureDetector = need;
    }

    /** Seeks land on the exact position whatever the type. */
    public void setSeekType(int type) {
    }

    /** Timeouts: the stand-in never waits on a network. */
    public void setLoadTimeoutSecond(boolean open, int seconds) {
    }

    public void setBufferTimeoutSecond(boolean open, int seconds) {
    }

    // ---- listeners ----

    public void setOnPreparedListener(IPolyvOnPreparedListener2 l) {
        preparedListener = l;
    }

    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 l) {
        errorListener = l;
    }

    public void setOnCompletionListener(IPolyvOnCompletionListener2 l) {
        completionListener = l;
    }

    public void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 l) {
        seekCompleteListener = l;
    }

    public void setOnInfoListener(IPolyvOnInfoListener2 l) {
        infoListener = l;
    }

    public void setOnPlayPauseListener(IPolyvOnPlayPauseListener l) {
        playPauseListener = l;
    }

    public void setOnChangeModeListener(IPolyvOnChangeModeListener l) {
        changeModeListener = l;
    }

    /** Never called: the stand-in does not buffer. */
    public void setOnVideoTimeoutListener(IPolyvOnVideoTimeoutListener l) {
    }

    /** Never called: the stand-in reports no status codes. */
    public void setOnVideoStatusListener(IPolyvOnVideoStatusListener l) {
    }

    public void setOnGestureLeftUpListener(IPolyvOnGestureLeftUpListener l) {
        leftUpListener = l;
    }

    public void setOnGestureLeftDownListener(IPolyvOnGestureLeftDownListener l) {
        leftDownListener = l;
    }

    public void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener l) {
        rightUpListener = l;
    }

    public void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener l) {
        rightDownListener = l;
    }

    public void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener l) {
        swipeLeftListener = l;
    }

    public void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener l) {
        swipeRightListener = l;
    }

    public void setOnGestureClickListener(IPolyvOnGestureClickListener l) {
        clickListener = l;
    }

    public void setOnGestureDoubleClickListener(IPolyvOnGestureDoubleClickListener l) {
        doubleClickListener = l;
    }

    public void setOnGestureLongTouchListener(IPolyvOnGestureLongTouchListener l) {
        longTouchListener = l;
    }

    // ---- gestures ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!needGestureDetector) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (longPressing && longTouchListener != null) {
                longTouchListener.callback(longPressInLeft, false, true);
            }
            if (scrollKind == 1) {
                swipe(stepsSent >= 0, 0, true);
            }
            longPressing = false;
            scrollKind = 0;
        }
        return true;
    }

    private void swipe(boolean right, int steps, boolean end) {
        if (right && swipeRightListener != null) {
            swipeRightListener.callback(false, steps, end);
        } else if (!right && swipeLeftListener != null) {
            swipeLeftListener.callback(false, steps, end);
        }
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scrollKind = 0;
            stepsSent = 0;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (clickListener != null) {
                clickListener.callback(true, true);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (doubleClickListener != null) {
                doubleClickListener.callback();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            longPressing = true;
            longPressInLeft = e.getX() < getWidth() / 2f;
            if (longTouchListener != null) {
                longTouchListener.callback(longPressInLeft, true, false);
            }
        }

        @Override
        public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
            if (down == null || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            float dx = move.getX() - down.getX();
            float dy = move.getY() - down.getY();
            if (scrollKind == 0) {
                scrollKind = Math.abs(dx) >= Math.abs(dy) ? 1 : down.getX() < getWidth() / 2f ? 2 : 3;
            }
            boolean first = stepsSent == 0;
            if (scrollKind == 1) {
                int steps = (int) (dx * STEPS_PER_WIDTH / getWidth());
                int delta = steps - stepsSent;
                if (delta != 0) {
                    stepsSent = steps;
                    if (delta > 0 && swipeRightListener != null) {
                        swipeRightListener.callback(first, delta, false);
                    } else if (delta < 0 && swipeLeftListener != null) {
                        swipeLeftListener.callback(first, -delta, false);
                    }
                }
                return true;
            }
            int steps = (int) (-dy * STEPS_PER_HEIGHT / getHeight());
            for (; stepsSent < steps; stepsSent++) {
                if (scrollKind == 2 && leftUpListener != null) {
                    leftUpListener.callback(stepsSent == 0, false);
                } else if (scrollKind == 3 && rightUpListener != null) {
                    rightUpListener.callback(stepsSent == 0, false);
                }
            }
            for (; stepsSent > steps; stepsSent--) {
                if (scrollKind == 2 && leftDownListener != null) {
                    leftDownListener.callback(stepsSent == 0, false);
                } else if (scrollKind == 3 && rightDownListener != null) {
                    rightDownListener.callback(stepsSent == 0, false);
                }
            }
            return true;
        }
    }
}

package com.elritor.nightlight.utils;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.core.util.Pair;

import com.elritor.nightlight.busev.BusEvMediaPlayerCompletion;
import com.elritor.nightlight.helpers.sound.interfaces.ISoundPlaybackFinishListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Owns one MediaPlayer: plays a raw resource or a file, pauses, resumes and skips within the
 * track. When a track completes, BusEvMediaPlayerCompletion is posted on the default EventBus.
 */
public class USoundPlayback {

    public interface IUSoundPlayback {
        void onMediaPlayerCreated(MediaPlayer mp);
        void onMediaPlayerPreDestroyed(MediaPlayer mp);
        void onMediaPlayerPostDestroyed();
    }

    private IUSoundPlayback mCallback;
    private MediaPlayer mMediaPlayer;
    private boolean mIsPaused = false;

    public USoundPlayback(IUSoundPlayback callback) {
        mCallback = callback;
    }

    public void startPlayingFromResource(Context ctx, int resId, boolean isLooping, ISoundPlaybackFinishListener finishListener) {
        stopPlaying();
        start(MediaPlayer.create(ctx, resId), isLooping, finishListener);
    }

    public void startPlayingFromFile(Context ctx, File file, boolean isLooping, ISoundPlaybackFinishListener finishListener) {
        stopPlaying();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(file.getAbsolutePath());
            mp.prepare();
        } catch (Exception e) {
            System.out.println("=== ERROR :: PLAY FILE :: " + e.getMessage());
            mp.release();
            return;
        }
        start(mp, isLooping, finishListener);
    }

    /**
     * A finish listener, when given, is asked for a context at the end of the track; with one the
     * track starts again.
     */
    private void start(MediaPlayer mp, boolean isLooping, final ISoundPlaybackFinishListener finishListener) {
        if (mp == null) return;
        mMediaPlayer = mp;
        mIsPaused = false;
        mp.setLooping(isLooping);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                EventBus.getDefault().post(new BusEvMediaPlayerCompletion());
                if (finishListener != null && finishListener.restartPlayback() != null && player == mMediaPlayer) {
                    player.start();
                }
            }
        });
        if (mCallback != null) mCallback.onMediaPlayerCreated(mp);
        mp.start();
    }

    /**
     * A track stopped while it still plays has ended early, which is posted as its completion
     * too (APlayer ignores that one event after a manual skip).
     */
    public void stopPlaying() {
        mIsPaused = false;
        if (mMediaPlayer == null) return;
        final MediaPlayer mp = mMediaPlayer;
        final boolean wasPlaying = mp.isPlaying();
        if (mCallback != null) mCallback.onMediaPlayerPreDestroyed(mp);
        mMediaPlayer = null;
        try {
            mp.stop();
        } catch (IllegalStateException e) {
            // not started yet
        }
        mp.release();
        if (mCallback != null) mCallback.onMediaPlayerPostDestroyed();
        if (wasPlaying) EventBus.getDefault().post(new BusEvMediaPlayerCompletion());
    }

    public void simplyPause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mIsPaused = true;
        }
    }

    public void simplyResume() {
        if (mMediaPlayer != null && mIsPaused) {
            mMediaPlayer.start();
            mIsPaused = false;
        }
    }

    public void setIsLooping(boolean isLooping) {
        if (mMediaPlayer != null) mMediaPlayer.setLooping(isLooping);
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mMediaPlayer != null && mIsPaused;
    }

    public void skipFwd(int millis) {
        if (mMediaPlayer == null) return;
        mMediaPlayer.seekTo(Math.min(mMediaPlayer.getCurrentPosition() + millis, mMediaPlayer.getDuration()));
    }

    public void skipBack(int millis) {
        if (mMediaPlayer == null) return;
        mMediaPlayer.seekTo(Math.max(mMediaPlayer.getCurrentPosition() - millis, 0));
    }

    /**
     * Position and duration of the track in milliseconds; (0, 0) when nothing is loaded.
     */
    public Pair<Integer, Integer> getCurrent() {
        if (mMediaPlayer == null) return new Pair<>(0, 0);
        return new Pair<>(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void destroy() {
        stopPlaying();
        mCallback = null;
    }
}

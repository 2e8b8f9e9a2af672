/*
 * Keeps one app-wide playback manager around a lazily created USoundPlayback. It remembers the
 * selected sound both in memory and in the user store, so that sound can be restarted later.
 * Sounds are looked up by id and played from a bundled resource or from a downloaded file. When
 * the MediaPlayer is created, the manager links it to a decibel detector using a Context from the
 * registered IContextRequester, and it drops that link before the player is destroyed. A
 * main-thread runnable compares playback positions so that a jump backwards relinks the detector,
 * and a sensor flow stashes the decibel listener and restores it when playback restarts.
 */
package com.elritor.nightlight.helpers.sound.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HStorage;
import com.elritor.nightlight.helpers.sound.helpers.HMediaPlayerDecibelDetector;
import com.elritor.nightlight.helpers.sound.interfaces.IContextRequester;
import com.elritor.nightlight.utils.USoundPlayback;
import com.elritor.nightlight.utils.persist.UPersistent;
import com.elritor.nightlight.ws.entities.ESound;

import java.io.File;

public class MSoundPlayback implements HMediaPlayerDecibelDetector.IMPDecibelListener, USoundPlayback.IUSoundPlayback{
    private static MSoundPlayback mInstance;

    //region Sound Playback
    private int mCurSoundIdPlaying = -1;
    private static final String SHARED_PREF_CUR_PLAYING_SOUND_ID = "cur_playing_sound_id";
    private USoundPlayback mPlaySound;
    private MSoundPlayback() {
    }
    public static MSoundPlayback instance() {
        if(mInstance == null) mInstance = new MSoundPlayback();
        return mInstance;
    }

    public void onResume(Context ctx, boolean shouldResumePlayingSelectedSong, boolean isLooping) {
        // Restarts the remembered sound only if one is selected and nothing is playing, so
        // resuming during playback leaves it untouched.
        if(shouldResumePlayingSelectedSong && mCurSoundIdPlaying!=-1 && !isPlaying()) {
            startPlayingSoundById(ctx, mCurSoundIdPlaying, isLooping);
        }
        // A value larger than any real position, so the first check sees the position drop and
        // relinks the detector.
        mPrevMediaPlayerPosition = 99999999;
        startDelayedMediaPlayerCheck();
    }

    public void onResume(Context ctx, boolean isLooping) {
        onResume(ctx, true, isLooping);
    }

    public void onPause() {
        stopDelayedMediaPlayerCheck();
    }

    public void onDestroy() {
        stopPlaying();
        destroy();
    }

    public boolean shouldDisplayPlayPauseBtn() {
        // True when a sound is selected but not currently playing, such as after a pause or stop.
        return mCurSoundIdPlaying != -1 && !isPlaying();
    }

    public void resume(Context ctx) {
        getPlaySound().simplyResume();
    }

    public void pause() {
        getPlaySound().simplyPause();
    }

    public void startPlayingSoundById(Context ctx, int id, boolean isLooping) {
        ESound esound = HSounds.instance().getSoundById(id);
        // Unknown ids are ignored, leaving the current playback and selection as they were.
        if(esound == null) return;
        // A non-zero raw id selects a bundled resource, and that path loops whatever isLooping
        // says, because it passes true.
        if(esound.soundRawId != 0) {
            startPlayingFromResources(ctx, esound.soundRawId, id);
            return;
        }

        File file = HStorage.getSoundFileAbsolutePath(ctx, esound.file);
        startPlayingFromFile(ctx, file, id, isLooping);
    }

    private void startPlayingFromResources(Context ctx, int resourceSoundId) {
        this.getPlaySound().stopPlaying();
        this.getPlaySound().startPlayingFromResource(ctx, resourceSoundId, true, null);
    }

    public void startPlayingFromResources(Context ctx, int resourceSoundId, int soundId) {
        startPlayingFromResources(ctx, resourceSoundId);
        // The id is stored only after playback was started, both in memory and in the user store.
        setCurPlayingSoundId(ctx, soundId);
    }

    public void startPlayingFromFile(Context ctx, File file, int soundId, boolean isLooping) {
        this.getPlaySound().stopPlaying();
        this.getPlaySound().startPlayingFromFile(ctx, file, isLooping, null);
        setCurPlayingSoundId(ctx, soundId);
    }

    public void setIsLooping(boolean isLooping) {
        this.getPlaySound().setIsLooping(isLooping);
    }

    public void willStopPlayingSoundBecauseOfSensor(Context ctx) {
        // Stashes the current decibel listener so startPlayingSoundByIdFromPersistBecauseOfSensor
        // can restore it after the sensor-driven restart.
        mTmpDbListenerAfterSensorDetection = mDbListener;
    }

    public void startPlayingSoundByIdFromPersistBecauseOfSensor(Context ctx, boolean isLooping) {
        // Reads the id from the user store, where setCurPlayingSoundId writes it.
        int previousId = UPersistent.getUser().getInt(SHARED_PREF_CUR_PLAYING_SOUND_ID, -1);
        startPlayingSoundById(ctx, previousId, isLooping);
        // The stash is used once and then cleared; a later restart without a new stash keeps
        // whatever listener is set.
        if(mTmpDbListenerAfterSensorDetection != null) {
            mDbListener = mTmpDbListenerAfterSensorDetection; // autosetup decibel listening
            mTmpDbListenerAfterSensorDetection = null;
        }
        mPrevMediaPlayerPosition = 99999999;
        startDelayedMediaPlayerCheck();
    }

    public void stopPlaying() {
        this.getPlaySound().stopPlaying();
        stopDelayedMediaPlayerCheck();
        mPrevMediaPlayerPosition = 0;
    }

    /**
     * The id argument is not read; clearing stores -1, which onResume and
     * shouldDisplayPlayPauseBtn treat as no selection.
     */
    public void stopAndClearPlaying(Context ctx, @Deprecated int unusedSoundId) {
        stopPlaying();
        setCurPlayingSoundId(ctx, -1);
    }

    public boolean isPlaying() {
        return this.getPlaySound().isPlaying();
    }

    public boolean isPaused() { return this.getPlaySound().isPaused();}

    public int getCurPlayingSoundId() {
        return this.mCurSoundIdPlaying;
    }

    public void skipFwd(int amountSeconds) {
        this.getPlaySound().skipFwd(amountSeconds);
    }

    public void skipBack(int amountSeconds) {
        this.getPlaySound().skipBack(amountSeconds);
    }

    public Pair<Integer, Integer> getCurrent() {
        return this.getPlaySound().getCurrent();
    }

    private USoundPlayback getPlaySound() {
        // Lazy creation passes this manager as the callback, so player create and destroy events
        // arrive in onMediaPlayerCreated and onMediaPlayerPreDestroyed.
        if(this.mPlaySound == null) this.mPlaySound = new USoundPlayback(this);
        return this.mPlaySound;
    }

    private void destroy() {
        this.getPlaySound().destroy();
        // Nulling the wrapper makes the next getPlaySound call build a fresh one.
        this.mPlaySound = null;
        mTmpDbListenerAfterSensorDetection = null;
    }

    private void setCurPlayingSoundId(Context ctx, int soundId) {
        this.mCurSoundIdPlaying = soundId;

        UPersistent.getUser().setInt(SHARED_PREF_CUR_PLAYING_SOUND_ID, mCurSoundIdPlaying);
    }

    @Override
    public void onMediaPlayerCreated(MediaPlayer mp) {
        // If no context requester is registered, or it returns null, the new player is not linked
        // to the detector.
        if(mContextRequester != null) {
            Context ctx = mContextRequester.requestContext();

            if(ctx != null) {
                linkMediaPlayerToDecibelListener((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE));
            }
        }
    }

    @Override
    public void onMediaPlayerPreDestroyed(MediaPlayer mp) {
        removeDecibelListener(); // unlink from DecibelListener
    }

    @Override
    public void onMediaPlayerPostDestroyed() {

    }
    //endregion

    //region Decibel Detection
    private HMediaPlayerDecibelDetector.IMPDecibelListener mDbListener;
    private HMediaPlayerDecibelDetector.IMPDecibelListener mTmpDbListenerAfterSensorDetection;
    /**
     * The detector is built with this manager as its listener.
     */
    private HMediaPlayerDecibelDetector mDecibelDetector = new HMediaPlayerDecibelDetector(this);
    private IContextRequester mContextRequester;

    public void setDecibelListener(AudioManager audioManager, HMediaPlayerDecibelDetector.IMPDecibelListener listener) {
        // Registering the same listener again does nothing; a different one replaces it and
        // relinks the current player.
        if(mDbListener!=null && mDbListener.equals(listener)) return; // no need to relink decibel listener

        this.mDbListener = listener;
        linkMediaPlayerToDecibelListener(audioManager);
    }

    public void removeDecibelListener() {
        this.mDbListener = null;
        if(mDecibelDetector != null)
            mDecibelDetector.release();
    }

    public void setContextRequester(IContextRequester contextRequester) {
        this.mContextRequester = contextRequester;
    }

    public void removeContextRequester() {
        this.mContextRequester = null;
    }

    @Override
    public void onNewDecibelDetected(float percent) {

    }

    private void linkMediaPlayerToDecibelListener(AudioManager audioManager) {
        if(mDecibelDetector == null) return;
        // Nothing is linked until a MediaPlayer exists; getPlaySound creates the wrapper if
        // needed, not the player.
        if(getPlaySound() == null || getPlaySound().getMediaPlayer() == null) return;

        mDecibelDetector.link(audioManager, getPlaySound().getMediaPlayer());
    }
    //endregion

    //region Checks MediaPlayer if still playing. If not, then Reschedule
    int mPrevMediaPlayerPosition = 0; // 0 means its not playing
    int mTmpPrevMediaPlayerPosition = 0;

    /**
     * Bound to the main looper, so the position check runs on the UI thread whatever thread
     * schedules it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a Context the check ends here: the counter is reset and nothing further is
            // scheduled from this run.
            if(mContextRequester == null || mContextRequester.requestContext() == null) {
                mPrevMediaPlayerPosition = 0;
                return; // no context, no reopen of sound
            }
            // on each call, check if it's playing, if not, then reschedule
            MediaPlayer mp =  MSoundPlayback.this.getPlaySound().getMediaPlayer();
            try {
                if(mp != null) {
                    mTmpPrevMediaPlayerPosition = mp.getCurrentPosition();

                    // Example: a looping sound read at 120000 ms that restarts reads about 500 ms
                    // next time, so 120000 > 500 and the detector is relinked.
                    if(mPrevMediaPlayerPosition > mTmpPrevMediaPlayerPosition) { // position went back, sound may have restarted
                        MSoundPlayback.this.linkMediaPlayerToDecibelListener((AudioManager) mContextRequester.requestContext()
                                .getSystemService(Context.AUDIO_SERVICE));
                        mPrevMediaPlayerPosition = mTmpPrevMediaPlayerPosition;
                    }
                }

                mPrevMediaPlayerPosition  = mp.getCurrentPosition();
                startDelayedMediaPlayerCheck();
            } catch (IllegalStateException | NullPointerException e) { // reset the counter
                mPrevMediaPlayerPosition = 0;
            }


        }
    };
    private void startDelayedMediaPlayerCheck() {

    }

    private void stopDelayedMediaPlayerCheck() {
        mHandler.removeCallbacks(mRunnable);
    }
    //endregion
}

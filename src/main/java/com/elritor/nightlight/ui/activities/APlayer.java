/*
 * Plays either one sound or a playlist of sounds on a full-screen player, downloading any sound
 * files not yet stored and then starting playback through the shared MSoundPlayback instance.
 * Button clicks lead into playOrDownloadTrack or playOrDownloadPlaylist, and the download callback
 * picks up the same path once files arrive. EventBus completion events move a playlist to its next
 * track unless a manual next or previous click just happened, which justHitNextTrack records.
 * Favorite toggles are sent to the web service, and the net changes go back to the caller as a
 * result extra that favoritesChanged reads. Swiping the central container cycles through light
 * images, separately from playback.
 */
package com.elritor.nightlight.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elritor.nightlight.R;
import com.elritor.nightlight.busev.BusEvMediaPlayerCompletion;
import com.elritor.nightlight.callbacks.SwipeDismissTouchListener;
import com.elritor.nightlight.dialogs.AddToPlaylistDialog;
import com.elritor.nightlight.helpers.HAnalytics;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HStorage;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.helpers.sound.interfaces.IContextRequester;
import com.elritor.nightlight.helpers.sound.managers.MDownloadSound;
import com.elritor.nightlight.helpers.sound.managers.MSoundPlayback;
import com.elritor.nightlight.helpers.sound.managers.MSoundTracking;
import com.elritor.nightlight.transformations.LargeImagesBitmapTransform;
import com.elritor.nightlight.ui.customviews.MinimalistProgressBar;
import com.elritor.nightlight.utils.UDownload;
import com.elritor.nightlight.utils.UMisc;
import com.elritor.nightlight.utils.UScreen;
import com.elritor.nightlight.utils.UViews;
import com.elritor.nightlight.ws.WsBuilder;
import com.elritor.nightlight.ws.entities.EPlaylist;
import com.elritor.nightlight.ws.entities.ESound;
import com.elritor.nightlight.ws.entities.favorites.RFavorites;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.errorhandling.helpers.HWsErrors;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_player)
public class APlayer extends ABilling implements IContextRequester {

    /**
     * Reads the "favs_changed" map from a result Intent. It returns null when the intent, its
     * extras or the key are missing, so callers must check for null. Keys are sound ids and values
     * are the favorite state confirmed by the server.
     */
    public static HashMap<Integer, Boolean> favoritesChanged(Intent data) {
        HashMap<Integer, Boolean> favsChanges = null;
        if (data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();
            if (extras.containsKey("favs_changed")) {
                favsChanges = (HashMap<Integer, Boolean>) extras.getSerializable("favs_changed");
            }
        }
        return favsChanges;
    }

    /**
     * The SINGLE_TOP and CLEAR_TOP flags together bring an existing player instance forward and
     * clear the activities above it, rather than stacking a second player. The result comes back
     * under requestCode.
     */
    public static void openActivity(Context context, ESound sound, int requestCode) {
        APlayer_.intent(context).flags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .extra("sound", sound)
                .startForResult(requestCode);
    }

    public static void openActivity(Context context, EPlaylist playlist, int requestCode) {
        // An empty playlist returns without launching, because the player always reads item 0 as
        // the starting track.
        if (playlist.getItems().size() == 0) return;
        APlayer_.intent(context).flags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .extra("playlist", playlist)
                .startForResult(requestCode);
    }

    /**
     * The caller supplies one of these two extras. isPlaylist picks the mode from whether
     * mPlaylist is non-null, and the single-sound paths use mSound without a null check.
     */
    @Extra("sound") ESound mSound;
    @Extra("playlist") EPlaylist mPlaylist;

    @ViewById ImageView btnPlayPause;
    @ViewById TextView btnSkipFwd, btnSkipBack;
    @ViewById ImageView btnNextTrack, btnPrevTrack;
    @ViewById View btnFavorites;
    @ViewById View btnAddPlaylist;
    @ViewById View btnToggleHud;
    @ViewById View vBottomHud;
    @ViewById View vTopPartialHud;
    @ViewById ImageView ivAnimal, ivBckgnd;
    @ViewById TextView tvTitle;
    @ViewById TextView tvSubTitle;
    @ViewById TextView tvCurTrack;
    @ViewById View vDownload;
    @ViewById View vSwipeableContainer;
    @ViewById MinimalistProgressBar mDownloadProgressBar;
    @ViewById View vProgress;
    @ViewById CirclePageIndicator vCircleIndicator;
    @ViewById TextView tvTime;

    /**
     * Index into the HSounds lights list of the image set on screen. canDismissLeft and
     * canDismissRight keep it within 0 to lightsCount-1.
     */
    private int mCurVisibleLightIndex = 0;
    private MSoundTracking mSoundTracking;
    /**
     * Set when a download is queued and cleared by the success or error callback. While it is set,
     * the back press leaves playback running.
     */
    private boolean mIsDownloading = false;
    /**
     * Zero-based position in mPlaylist items. Next and previous wrap around at both ends.
     */
    private int mCurPlaylistTrackPlaying = 0;
    private MDownloadSound mDownloadManager;
    /**
     * isAnimatingHud blocks a second toggle while a fade runs. isHudVisible flips only when the
     * fade ends.
     */
    private boolean isAnimatingHud = false;
    private boolean isHudVisible = true;
    /**
     * Net favorite changes made on this screen, returned to the caller under "favs_changed".
     */
    private HashMap<Integer, Boolean> mFavoritesChanged = new HashMap<>();

    private UDownload.IDownloadListener mDownloadCallback = new UDownload.IDownloadListener() {

        @Override
        public void onDownloadStarted() {
            mDownloadProgressBar.resetProgress();
            UViews.makeVisible(vDownload);
        }

        @Override
        public void onDownloadProgress(float progress) {
            mDownloadProgressBar.setProgress(progress);
        }

        @Override
        public void onDownloadSuccess(String downloadedFilePath) {
            // Download callbacks can arrive after the activity is finished, so views are left
            // untouched then.
            if (UMisc.isContextInvalid(APlayer.this)) return;
            mIsDownloading = false;
            UViews.makeInvisible(vDownload);
            List<Integer> downloadedFiles = mDownloadManager.getDownloadedSoundIds();
            // In playlist mode, playOrDownloadPlaylist queued every missing file at once, so
            // success starts the current track. Otherwise the first id reported by
            // getDownloadedSoundIds is played as the single sound.
            if (isPlaylist()) {
                playCurrentSongFromPlaylist();
            } else {
                ESound sound = HSounds.instance().getSoundById(downloadedFiles.get(0));
                // The last argument is always true here, because this branch runs only outside
                // playlist mode.
                MSoundPlayback.instance().startPlayingFromFile(APlayer.this,
                        HStorage.getSoundFileAbsolutePath(APlayer.this, sound.file), sound.id, !isPlaylist());
                mSoundTracking.start();
                updateUI();
            }
        }

        @Override
        public void onDownloadError() {
            if (UMisc.isContextInvalid(APlayer.this)) return;
            mIsDownloading = false;
            UViews.makeInvisible(vDownload);
            new MaterialDialog.Builder(APlayer.this)
                    .title(R.string.dialog_error)
                    .content(R.string.ws_error_download_sound)
                    .positiveText(R.string.dialog_ok)
                    .show();
        }
    };

    /**
     * Swipe handling for the light images. A left swipe moves forward and a right swipe moves
     * back, limited at both ends of the lights list.
     */
    private SwipeDismissTouchListener.DismissCallbacks mOnSwipeableTouchListenerListener = new SwipeDismissTouchListener.DismissCallbacks() {
        @Override
        public boolean canDismiss(Object token) {
            return true;
        }

        @Override
        public boolean canDismissLeft() {
            // For example, with 5 lights, index 4 refuses a left swipe and index 0 refuses a right
            // swipe.
            return mCurVisibleLightIndex < HSounds.instance().getLightsCount() - 1;
        }

        @Override
        public boolean canDismissRight() {
            return mCurVisibleLightIndex > 0;
        }

        @Override
        public void startedSwiping() {
            // The background is hidden during the drag. onDismiss and onCancel both make it
            // visible again.
            ivBckgnd.setVisibility(View.GONE);
        }

        @Override
        public void onDismiss(View view, Object token, boolean toRight) {
            // Pending loads are cancelled so that a slower earlier image cannot land after the
            // newly chosen one.
            Picasso.get().cancelRequest(ivAnimal);
            Picasso.get().cancelRequest(ivBckgnd);
            vProgress.setVisibility(View.VISIBLE);

            if (toRight) mCurVisibleLightIndex--;
            else mCurVisibleLightIndex++;

            // Keeps the dot indicator in step with the new index.
            vCircleIndicator.onPageSelected(mCurVisibleLightIndex);

            // The animal image is 80% of the screen width, and its height is 1.33 times that. For
            // example, a 1080 px wide screen gives 864 x 1149.
            int imgW = (int) (UScreen.getScreenWidth(APlayer.this) * 0.8f);
            int imgH = (int) (imgW * 1.33f);
            int animalResId = HSounds.instance().getLights().get(mCurVisibleLightIndex).animalResId;
            // Resource images skip the memory cache both ways, so each swipe decodes them again
            // instead of keeping large bitmaps in memory.
            Picasso.get().load(animalResId)
                    .transform(new LargeImagesBitmapTransform(imgW, imgH))
                    .resize(imgW, imgH)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(ivAnimal);

            // The background is a square whose side equals the animal height, for example 1149 x
            // 1149.
            int bkgndW = imgH;
            int bkgndH = imgH;
            int bkgndResId = HSounds.instance().getLights().get(mCurVisibleLightIndex).bckgndResId;
            Picasso.get().load(bkgndResId)
                    .transform(new LargeImagesBitmapTransform(bkgndW, bkgndH))
                    .resize(bkgndW, bkgndH)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(ivBckgnd);
            ivBckgnd.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancel() {
            ivBckgnd.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Shows the remaining time, duration minus position. For example, a duration of 60000 at
     * position 15000 passes 45000 to convertToTime. tvTime stays hidden until a positive duration
     * is reported.
     */
    private MSoundTracking.ISoundTracking mSoundTrackingCallback = new MSoundTracking.ISoundTracking() {
        @Override
        public void onDuration(int curPosition, int duration) {
            if (duration > 0) tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(MSoundTracking.convertToTime(duration - curPosition));
        }
    };

    /**
     * A current id of -1 means nothing is loaded, so the sound is started or downloaded. Otherwise
     * the button's activated state is flipped, and the new state decides between resume with
     * tracking and pause with tracking stopped.
     */
    @Click(R.id.btnPlayPause) void onPlayPauseClicked() {
        if (MSoundPlayback.instance().getCurPlayingSoundId() == -1) {
            if (isPlaylist()) playOrDownloadPlaylist();
            else playOrDownloadTrack(mSound);
        } else {
            btnPlayPause.setActivated(!btnPlayPause.isActivated());
            if (btnPlayPause.isActivated()) {
                MSoundPlayback.instance().resume(APlayer.this);
                mSoundTracking.start();
            } else {
                MSoundPlayback.instance().pause();
                mSoundTracking.stop();
            }
        }
    }

    @Click(R.id.btnSkipFwd) void onSkipFwd() {
        // Jumps 15000 ms, matching the "15" labels set in init. triggerGetData refreshes the
        // remaining time right after the jump.
        MSoundPlayback.instance().skipFwd(15000);
        mSoundTracking.triggerGetData();
    }

    @Click(R.id.btnSkipBack) void onSkipBack() {
        MSoundPlayback.instance().skipBack(15000);
        mSoundTracking.triggerGetData();
    }

    @Click(R.id.btnFavorites) void onFavClicked() {
        // Users who are not logged in are sent to the login screen with request code 321, and no
        // favorite change is made.
        if (!HUser.instance().isLoggedIn()) {
            ALogin.openActivity(this, 321);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }

        // The pulse direction follows the state before the toggle: up when favoriting, down when
        // unfavoriting.
        if (!btnFavorites.isSelected()) btnFavorites.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pulsate_up));
        else btnFavorites.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pulsate_down));
        // The button and the local HSounds favorites change right away, before the server answers.
        // onError undoes both.
        btnFavorites.setSelected(!btnFavorites.isSelected());

        final ESound sound;
        if (isPlaylist()) sound = getCurPlaylistSong();
        else sound = mSound;

        if (btnFavorites.isSelected()) HSounds.instance().favorite(sound.id);
        else HSounds.instance().unfavorite(sound.id);

        // The whole raw favorites list from HSounds is sent together with the stored credentials,
        // not just the one changed id.
        WsBuilder.build(this).updateFavorites(new ResponseListenerString<RFavorites>() {
            @Override
            public void onSuccess(RFavorites response) {
                if (UMisc.isContextInvalid(APlayer.this))return;
                // Only net changes are kept. Favoriting sound 7 adds 7→true, and unfavoriting it
                // again removes 7, because it is back to its starting state.
                if (mFavoritesChanged.containsKey(sound.id)) mFavoritesChanged.remove(sound.id);
                else mFavoritesChanged.put(sound.id, btnFavorites.isSelected());
                Intent data = new Intent();
                data.putExtra("favs_changed", mFavoritesChanged);
                // The result is replaced after each successful update, so the caller always gets
                // the latest map.
                setResult(Activity.RESULT_OK, data);
            }

            @Override
            public void onError(WsErrorDetails errorDetails) {
                if (UMisc.isContextInvalid(APlayer.this)) return;
                HWsErrors.showDialog(APlayer.this, errorDetails, null);
                // Reverts the optimistic toggle on both the button and the local favorite set.
                btnFavorites.setSelected(!btnFavorites.isSelected());
                if (btnFavorites.isSelected()) HSounds.instance().favorite(sound.id);
                else HSounds.instance().unfavorite(sound.id);
            }
        }, HUser.instance().getEmail(), HUser.instance().getPassword(),
                HSounds.instance().getRawFavorites());
    }

    @Click(R.id.btnNextTrack) void onNextTrackClicked() {
        // While any track is still missing, this falls back to the play/pause path, which queues
        // downloads when nothing is loaded. Otherwise justHitNextTrack is set so that the next
        // completion event only clears the flag instead of advancing a second time.
        if (!allSongsExistLocally()) onPlayPauseClicked();
        else {
            justHitNextTrack = true;
            playNextSongFromPlaylist();
        }
    }

    @Click(R.id.btnPrevTrack) void onPrevTrackClicked() {
        if (!allSongsExistLocally()) onPlayPauseClicked();
        else {
            justHitNextTrack = true;
            playPrevSongFromPlaylist();
        }
    }

    @Click(R.id.btnToggleHud) void onToggleHud() {
        // Taps during a running fade are ignored.
        if (isAnimatingHud) return;

        if (isHudVisible) {
            isAnimatingHud = true;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isHudVisible = false;
                    isAnimatingHud = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Both panels share one Animation, so its end callback sets the state flags. If the
            // callback fires for each view, it sets the same values both times.
            vTopPartialHud.startAnimation(anim);
            vBottomHud.startAnimation(anim);
            // Selected marks the HUD as hidden. It is set at the start of the fade, not at its
            // end.
            btnToggleHud.setSelected(true);
        } else {
            isAnimatingHud = true;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isHudVisible = true;
                    isAnimatingHud = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            vTopPartialHud.startAnimation(anim);
            vBottomHud.startAnimation(anim);
            btnToggleHud.setSelected(false);
        }
    }

    @Click(R.id.btnAddPlaylist) void onAddToPlaylistClicked() {
        if (!HUser.instance().isLoggedIn()) {
            ALogin.openActivity(this, 321);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }
        // The playlist dialog opens only after the rotate animation ends.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addToPlaylist();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btnAddPlaylist.startAnimation(anim);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEv(BusEvMediaPlayerCompletion ev) {
        // Only a playlist advances on completion, and only when the completion did not follow a
        // manual next or previous click.
        if (isPlaylist() && !justHitNextTrack) {
            if (!UMisc.isContextInvalid(this)) playNextSongFromPlaylist();
        }
        // Cleared on every completion, so a manual skip suppresses exactly one automatic advance.
        justHitNextTrack = false;
    }

    /**
     * Registers on EventBus, which onDestroy undoes, and creates the download and tracking
     * managers that onResume and the click handlers use later.
     */
    @AfterViews void init() {
        EventBus.getDefault().register(this);
        SwipeDismissTouchListener listener = new SwipeDismissTouchListener(vSwipeableContainer, null, mOnSwipeableTouchListenerListener);
        vSwipeableContainer.setOnTouchListener(listener);
        mDownloadManager = new MDownloadSound(this, mDownloadCallback);
        mSoundTracking = new MSoundTracking(mSoundTrackingCallback);
        // The title comes from the playlist name or the sound description. Track-specific
        // subtitle, counter and buttons are set by updateUI.
        if (isPlaylist()) tvTitle.setText(mPlaylist.getName(this));
        else tvTitle.setText(mSound.description);
        updateUI();
        btnSkipBack.setText("15");
        btnSkipFwd.setText("15");
        // The number of indicator dots follows the lights count from HSounds.
        vCircleIndicator.setCountListener(new CirclePageIndicator.ICirclePageIndicator() {
            @Override
            public int getCircleIndicatorCount() {
                return HSounds.instance().getLightsCount();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSoundTracking.onResume();
        // Uses the same single-sound flag as startPlayingFromFile. The context requester lets
        // playback ask this activity for a Context until onDestroy removes it.
        MSoundPlayback.instance().onResume(this, !isPlaylist());
        MSoundPlayback.instance().setContextRequester(this);
        updateUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset here so that a fade cut short by pausing cannot leave the HUD toggle locked.
        isAnimatingHud = false;
        mSoundTracking.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSoundTracking.onDestroy();
        MSoundPlayback.instance().removeContextRequester();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // super runs first. While a download is in progress, playback is not stopped and the exit
        // transition is not overridden.
        super.onBackPressed();
        if (mIsDownloading) return;
        MSoundPlayback.instance().stopAndClearPlaying(this, -1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void updateUI() {
        // While playing, activated means not paused. While not playing, activated mirrors
        // isPaused.
        if (MSoundPlayback.instance().isPlaying()) btnPlayPause.setActivated(!MSoundPlayback.instance().isPaused());
        else btnPlayPause.setActivated(MSoundPlayback.instance().isPaused());

        if (isPlaylist()) {
            btnFavorites.setSelected(HSounds.instance().isFavorite(getCurPlaylistSong().id));
            tvSubTitle.setText(getCurPlaylistSong().description);
            tvSubTitle.setVisibility(View.VISIBLE);
            btnPrevTrack.setVisibility(View.VISIBLE);
            btnNextTrack.setVisibility(View.VISIBLE);
            // The counter is one-based: index 0 of a 3-item playlist shows "1 / 3".
            tvCurTrack.setText((mCurPlaylistTrackPlaying +1) + " / " + mPlaylist.getItems().size());
            tvCurTrack.setVisibility(View.VISIBLE);
        } else {
            btnFavorites.setSelected(HSounds.instance().isFavorite(mSound.id));
        }
    }

    private void playOrDownloadTrack(final ESound sound) {
        HAnalytics.instance().trackSoundPlayed(sound.id);
        // A non-zero soundRawId marks a sound bundled as a raw resource, which plays directly. Any
        // other sound plays from its stored file, or is downloaded first when the file is absent.
        if (sound.soundRawId != 0) {
            // With this bundled sound already loaded, this acts as a toggle: a paused sound resumes,
            // and a playing one is stopped and cleared. Another sound is replaced by this one.
            if (MSoundPlayback.instance().getCurPlayingSoundId() == sound.id) {
                if (MSoundPlayback.instance().isPaused()) {
                    MSoundPlayback.instance().resume(this);
                    mSoundTracking.start();
                } else {
                    MSoundPlayback.instance().stopAndClearPlaying(this, sound.id);
                    mSoundTracking.stop();
                }
            } else {
                MSoundPlayback.instance().startPlayingFromResources(this, sound.soundRawId, sound.id);
                mSoundTracking.start();
            }
            updateUI();
        } else {
            File soundFile = HStorage.getSoundFileAbsolutePath(this, sound.file);
            if (soundFile.exists()) {
                MSoundPlayback.instance().startPlayingFromFile(this, soundFile, sound.id, !isPlaylist());
                mSoundTracking.start();
                updateUI();
            } else {
                // Playback of a downloaded sound starts later, in onDownloadSuccess.
                mIsDownloading = true;
                mDownloadManager.addSoundToDownload(sound);
                mDownloadManager.startDownloading();
            }
        }
    }

    /**
     * Every non-bundled track whose file is missing is queued before a single startDownloading
     * call. If none is missing, the current track plays at once.
     */
    private void playOrDownloadPlaylist() {
        boolean startedDownloading = false;
        for (int soundId : mPlaylist.getItems()) {
            ESound sound = HSounds.instance().getSoundById(soundId);
            if (sound.soundRawId == 0 &&
                    !HStorage.getSoundFileAbsolutePath(this, sound.file).exists()) {
                mDownloadManager.addSoundToDownload(sound);
                startedDownloading = true;
            }
        }

        if (startedDownloading) {
            mIsDownloading = true;
            mDownloadManager.startDownloading();
        } else playCurrentSongFromPlaylist();
    }

    private boolean isPlaylist() {
        return mPlaylist != null;
    }

    private void playCurrentSongFromPlaylist() {
        playOrDownloadTrack(getCurPlaylistSong());
    }

    private void playPrevSongFromPlaylist() {
        // Wraps to the last track: with 4 items, index 0 goes to 3.
        if (mCurPlaylistTrackPlaying -1 < 0) mCurPlaylistTrackPlaying = mPlaylist.getItems().size()-1;
        else mCurPlaylistTrackPlaying--;
        playOrDownloadTrack(getCurPlaylistSong());
    }

    private void playNextSongFromPlaylist() {
        // Wraps to the first track: with 4 items, index 3 goes to 0.
        if (mCurPlaylistTrackPlaying +1 >= mPlaylist.getItems().size()) mCurPlaylistTrackPlaying = 0;
        else mCurPlaylistTrackPlaying++;
        playOrDownloadTrack(getCurPlaylistSong());
    }

    private ESound getCurPlaylistSong() {
        // Playlist items are sound ids, resolved through HSounds.
        return HSounds.instance().getSoundById(mPlaylist.getItems().get(mCurPlaylistTrackPlaying));
    }

    private void addToPlaylist() {
        // Offers the track that is currently selected: the playlist's current song, or the single
        // sound.
        if (isPlaylist()) AddToPlaylistDialog.showDialog(this, getCurPlaylistSong());
        else AddToPlaylistDialog.showDialog(this, mSound);
    }

    private boolean allSongsExistLocally() {
        // In playlist mode, a track that is missing or cannot be resolved makes the result false.
        if (isPlaylist()) {
            for (Integer soundId : mPlaylist.getItems()) {
                ESound sound = HSounds.instance().getSoundById(soundId);
                if (!soundExistsLocally(sound)) return false;
            }
            return true;
        } else return soundExistsLocally(mSound);
    }

    private boolean soundExistsLocally(ESound sound) {
        // A null sound counts as not local. A bundled sound is always local; any other is local
        // once its file exists.
        return sound != null && (sound.soundRawId != 0
                || HStorage.getSoundFileAbsolutePath(this, sound.file).exists());
    }

    /**
     * Set by manual next or previous clicks and cleared by the next completion event in onBusEv.
     */
    private boolean justHitNextTrack = false;

    /**
     * Lets MSoundPlayback obtain a Context from this activity while it is the registered
     * requester.
     */
    @Override public Context requestContext() { return this; }
}

/*
 * Wires APlayer into the view-injection flow of AndroidAnnotations. onCreate installs this
 * activity's own OnViewChangedNotifier while super.onCreate runs, registers the activity as
 * listener and reads the sound and playlist extras, then restores the previous notifier. Setting
 * the layout then triggers onViewChanged, which binds every view field and click handler before
 * calling init(). setIntent reads the extras again, so mSound and mPlaylist follow the latest
 * intent. IntentBuilder_ places both extras under the keys that injectExtras_ reads.
 */
package com.elritor.nightlight.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.elritor.nightlight.R;
import com.elritor.nightlight.ui.customviews.MinimalistProgressBar;
import com.elritor.nightlight.ws.entities.EPlaylist;
import com.elritor.nightlight.ws.entities.ESound;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass in the shape of the generated ones: injects the sound or playlist extra (also from a
 * new intent), sets the activity_player layout, binds APlayer's views and clicks, then calls init().
 */
public final class APlayer_ extends APlayer
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Owned by this activity; it calls this activity back whenever any setContentView overload
     * runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are keyed by class; a later putBean for the same class replaces the earlier one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped in so the registration in init_ attaches here;
        // the previous one is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration and extras both come before super.onCreate, so mSound and mPlaylist are
        // already set when APlayer's onCreate and, later, init() run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding and init() run inside this call, through onViewChanged.
        setContentView(R.layout.activity_player);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast; a missing id yields null, and a type mismatch fails at the caller's
        // cast.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read here, before any view exists; they do not depend on the layout.
        injectExtras_();
    }

    private void injectExtras_() {
        // getExtras() is null for an intent that carries no extras at all, which leaves both
        // fields untouched.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each key is checked separately, so an intent may carry a sound, a playlist, both or
            // neither. A missing key keeps the field's earlier value, so a new intent without
            // "sound" keeps the old sound.
            if (extras_.containsKey("sound")) {
                // The stored value must be an ESound, as IntentBuilder_.sound puts it; any other
                // type throws ClassCastException.
                mSound = ((ESound) extras_.getSerializable("sound"));
            }
            if (extras_.containsKey("playlist")) {
                mPlaylist = ((EPlaylist) extras_.getSerializable("playlist"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the extras are refreshed here; views are not rebound and init() is not called
        // again.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Lookups succeed only after super.setContentView; every call notifies again, so fields
        // are rebound and init() reruns.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each factory returns a new builder; the argument kind decides how startForResult launches.
     */
    public static APlayer_.IntentBuilder_ intent(Context context) {
        return new APlayer_.IntentBuilder_(context);
    }

    public static APlayer_.IntentBuilder_ intent(Fragment fragment) {
        return new APlayer_.IntentBuilder_(fragment);
    }

    public static APlayer_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new APlayer_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClazz) {
        // Returns null for any class never stored with putBean.
        return (T) beans_.get(beanClazz);
    }

    @Override
    public <T> void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is cast to its declared type; an id absent from the layout leaves that field
        // null for init() to handle.
        btnPlayPause = ((ImageView) hasViews.internalFindViewById(R.id.btnPlayPause));
        btnSkipFwd = ((TextView) hasViews.internalFindViewById(R.id.btnSkipFwd));
        btnSkipBack = ((TextView) hasViews.internalFindViewById(R.id.btnSkipBack));
        btnNextTrack = ((ImageView) hasViews.internalFindViewById(R.id.btnNextTrack));
        btnPrevTrack = ((ImageView) hasViews.internalFindViewById(R.id.btnPrevTrack));
        // No cast here; the generic return type follows the field's declared type.
        btnFavorites = hasViews.internalFindViewById(R.id.btnFavorites);
        btnAddPlaylist = hasViews.internalFindViewById(R.id.btnAddPlaylist);
        btnToggleHud = hasViews.internalFindViewById(R.id.btnToggleHud);
        vBottomHud = hasViews.internalFindViewById(R.id.vBottomHud);
        vTopPartialHud = hasViews.internalFindViewById(R.id.vTopPartialHud);
        ivAnimal = ((ImageView) hasViews.internalFindViewById(R.id.ivAnimal));
        ivBckgnd = ((ImageView) hasViews.internalFindViewById(R.id.ivBckgnd));
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        tvSubTitle = ((TextView) hasViews.internalFindViewById(R.id.tvSubTitle));
        tvCurTrack = ((TextView) hasViews.internalFindViewById(R.id.tvCurTrack));
        vDownload = hasViews.internalFindViewById(R.id.vDownload);
        vSwipeableContainer = hasViews.internalFindViewById(R.id.vSwipeableContainer);
        // The id equals the field name, so renaming either one in the layout or in APlayer breaks
        // this lookup.
        mDownloadProgressBar = ((MinimalistProgressBar) hasViews.internalFindViewById(R.id.mDownloadProgressBar));
        vProgress = hasViews.internalFindViewById(R.id.vProgress);
        // The indicator comes from the viewpagerindicator library, so the layout must declare that
        // view class for the cast to hold.
        vCircleIndicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.vCircleIndicator));
        tvTime = ((TextView) hasViews.internalFindViewById(R.id.tvTime));
        // Each click handler calls the matching APlayer method through bindClick.
        bindClick(hasViews, R.id.btnPlayPause, new Runnable() {
            @Override
            public void run() {
                APlayer_.this.onPlayPauseClicked();
            }
        });
        bindClick(hasViews, R.id.btnSkipFwd, new Runnable() {
            @Override
            public void run() {
                APlayer_.this.onSkipFwd();
            }
        });
        bindClick(hasViews, R.id.btnSkipBack, new Runnable() {
            @Override
            public void run() {
                APlayer_.this.onSkipBack();
            }
        });
        bindClick(hasViews, R.id.btnFavorites, new Runnable() {
            @Override
            public void run() {
                APlayer_.this.onFavClicked();
            }
        });
        bindClick(hasViews, R.id.btnNextTrack, new Runnable() {
            @Override
            public void run() {
                APlayer_.this.onNextTrackClicked();
            }
        });
        bindClick(hasViews, R.id.btnPrevTrack, new Runnable() {
            @Override
            public void run() {
                APlayer_.this.onPrevTrackClicked();
            }
        });
        bindClick(hasViews, R.id.btnToggleHud, new Runnable() {
            @Override
            public void run() {
                APlayer_.this.onToggleHud();
            }
        });
        // btnAddPlaylist is also bound as a plain View field above; the handler is attached to the
        // same view.
        bindClick(hasViews, R.id.btnAddPlaylist, new Runnable() {
            @Override
            public void run() {
                APlayer_.this.onAddToPlaylistClicked();
            }
        });
        // init() runs last, when all view fields have been assigned.
        init();
    }

    /**
     * Buttons missing from the layout are skipped instead of throwing.
     */
    private static void bindClick(HasViews hasViews, int id, final Runnable click) {
        View view = hasViews.internalFindViewById(id);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click.run();
                }
            });
        }
    }

    /**
     * At most one fragment field is set, by the constructor used; both stay null when built from a
     * Context.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<APlayer_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, APlayer_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the context for building the intent.
            super(fragment.getActivity(), APlayer_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), APlayer_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch is chosen in this order: AndroidX fragment, then platform fragment, then
            // an Activity context, then a plain start.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot deliver a result, so requestCode is not
                        // used here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored under "sound", the key injectExtras_ reads back with getSerializable.
         */
        public APlayer_.IntentBuilder_ sound(ESound sound) {
            return super.extra("sound", sound);
        }

        /**
         * Stored under "playlist", matching the key injectExtras_ checks.
         */
        public APlayer_.IntentBuilder_ playlist(EPlaylist playlist) {
            return super.extra("playlist", playlist);
        }
    }
}

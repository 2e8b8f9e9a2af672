/*
 * Wires AMain into the view-injection flow of AndroidAnnotations. onCreate installs this
 * activity's own OnViewChangedNotifier while super.onCreate runs, registers the activity as its
 * listener, and then restores the previous notifier. Each setContentView overload then notifies
 * that notifier, which calls onViewChanged. That method looks up every view field by id, attaches
 * click handlers and finally calls init(). A per-instance bean map and an IntentBuilder_ are also
 * kept; the builder can launch the activity from a Context, a platform Fragment or an AndroidX
 * Fragment.
 */
package com.elritor.nightlight.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elritor.nightlight.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass in the shape of the generated ones: sets the a_main layout, binds AMain's views and
 * click methods, then calls init().
 */
public final class AMain_ extends AMain
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Owned by this activity; any listener registered while it is the current notifier is called
     * each time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are keyed by class, so a second putBean for the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped in so that the registration in init_ attaches to
        // this instance. It is restored after super.onCreate so notifiers elsewhere are left as
        // they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration must happen before setContentView below, because that call is what triggers
        // binding.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding and init() run inside this call, through onViewChanged.
        setContentView(R.layout.a_main);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a type mismatch only fails at the caller's cast; an id absent
        // from the layout gives null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views exist only after super.setContentView, so notifying here lets the lookups succeed;
        // each call notifies again, so fields are rebound and init() runs again.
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
     * Each factory returns a fresh builder; the kind of argument decides how startForResult
     * launches.
     */
    public static AMain_.IntentBuilder_ intent(Context context) {
        return new AMain_.IntentBuilder_(context);
    }

    public static AMain_.IntentBuilder_ intent(Fragment fragment) {
        return new AMain_.IntentBuilder_(fragment);
    }

    public static AMain_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AMain_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClazz) {
        // Returns null for a class never passed to putBean.
        return (T) beans_.get(beanClazz);
    }

    @Override
    public <T> void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is cast to its declared type; an id missing from the layout leaves its field
        // null, which init() then receives as it is.
        ivBckgnd = ((ImageView) hasViews.internalFindViewById(R.id.ivBckgnd));
        ivBckgndNormal = ((ImageView) hasViews.internalFindViewById(R.id.ivBckgndNormal));
        vInnerContainer = hasViews.internalFindViewById(R.id.vInnerContainer);
        rvFeatured = ((RecyclerView) hasViews.internalFindViewById(R.id.rvFeatured));
        // No cast is needed here, because the generic return type is taken from the field's type.
        tvFeatured = hasViews.internalFindViewById(R.id.tvFeatured);
        rvFavorites = ((RecyclerView) hasViews.internalFindViewById(R.id.rvFavorites));
        tvFavorites = hasViews.internalFindViewById(R.id.tvFavorites);
        rvDiscover = ((RecyclerView) hasViews.internalFindViewById(R.id.rvDiscover));
        tvDiscover = hasViews.internalFindViewById(R.id.tvDiscover);
        vScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.vScrollView));
        btnSubscription = ((TextView) hasViews.internalFindViewById(R.id.btnSubscription));
        // Each button click is routed to the matching AMain method through bindClick.
        bindClick(hasViews, R.id.btnSounds, new Runnable() {
            @Override
            public void run() {
                AMain_.this.onSoundsClicked();
            }
        });
        bindClick(hasViews, R.id.btnLullabies, new Runnable() {
            @Override
            public void run() {
                AMain_.this.onLullabiesClicked();
            }
        });
        bindClick(hasViews, R.id.btnStories, new Runnable() {
            @Override
            public void run() {
                AMain_.this.onStoriesClicked();
            }
        });
        bindClick(hasViews, R.id.btnPlaylists, new Runnable() {
            @Override
            public void run() {
                AMain_.this.onPlaylistsClicked();
            }
        });
        // btnSubscription is both kept as a field above and given a click handler here.
        bindClick(hasViews, R.id.btnSubscription, new Runnable() {
            @Override
            public void run() {
                AMain_.this.onSubscriptionClicked();
            }
        });
        bindClick(hasViews, R.id.btnSettings, new Runnable() {
            @Override
            public void run() {
                AMain_.this.onSettingsClicked();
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
     * Only one of the two fragment fields is set, depending on the constructor used; both stay
     * null for a Context.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<AMain_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AMain_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context that the intent is built with.
            super(fragment.getActivity(), AMain_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AMain_.class);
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
                        // A non-Activity context cannot receive a result, so requestCode is not
                        // used on this path.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same context for follow-up calls after launch.
            return new PostActivityStarter(context);
        }
    }
}

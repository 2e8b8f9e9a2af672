/*
 * Subclass that wires AList to its layout and intent. Before super.onCreate it registers itself as
 * the view listener and copies the type and playlist extras into the inherited fields.
 * setContentView then notifies it, and onViewChanged binds the views, hooks the title click and
 * calls init, so init always sees both extras and views. IntentBuilder_ puts those extras into an
 * intent and starts this activity from a context or a fragment, with or without a result. beans_
 * is a per-instance map from class to object.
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
import androidx.recyclerview.widget.RecyclerView;

import com.elritor.nightlight.R;
import com.elritor.nightlight.types.TSoundGroup;
import com.elritor.nightlight.ws.entities.EPlaylist;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AList_ extends AList
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Same keys as the private constants in AList and the literals in injectExtras_.
     */
    public static final String PLAYLIST_EXTRA = "playlist";
    public static final String TYPE_EXTRA = "type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in only while init_ and super.onCreate run, so
        // registration lands here; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the override below notifies onViewChanged, which
        // ends by calling init.
        setContentView(R.layout.a_list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so each call rebinds the views and runs init
        // again.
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

    public static AList_.IntentBuilder_ intent(Context context) {
        return new AList_.IntentBuilder_(context);
    }

    public static AList_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AList_.IntentBuilder_(fragment);
    }

    public static AList_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AList_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClazz) {
        // Returns null for a class never put.
        return (T) beans_.get(beanClazz);
    }

    @Override
    public <T> void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        vTabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.vTabLayout));
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        rvList = ((RecyclerView) hasViews.internalFindViewById(R.id.rvList));
        ivBckgnd = ((ImageView) hasViews.internalFindViewById(R.id.ivBckgnd));
        {
            // The null check lets a layout without tvTitle skip the click hook.
            View view = hasViews.internalFindViewById(R.id.tvTitle);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AList_.this.onTitleClicked();
                    }

                }
                );
            }
        }
        // Called last so that init finds every view field assigned.
        init();
    }

    private void injectExtras_() {
        // Extras that are missing leave type and playlist at their current values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("type")) {
                type = ((TSoundGroup) extras_.getSerializable("type"));
            }
            if (extras_.containsKey("playlist")) {
                playlist = ((EPlaylist) extras_.getSerializable("playlist"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras from the new intent; init is not run again here.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<AList_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AList_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AList_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AList_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes priority, then a framework fragment, then an Activity
            // context; any other context starts without a result. Only the support fragment path
            // leaves out lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public AList_.IntentBuilder_ type(TSoundGroup type) {
            // Stored under "type", which injectExtras_ reads back as a Serializable TSoundGroup.
            return super.extra("type", type);
        }

        public AList_.IntentBuilder_ playlist(EPlaylist playlist) {
            return super.extra("playlist", playlist);
        }

    }

}

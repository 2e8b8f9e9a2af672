/*
 * Subclass that is the one actually launched: it binds APlaylists' view fields, runs its init once
 * a layout is set, and builds launch intents. onCreate registers this object with its own
 * OnViewChangedNotifier, and each setContentView override fires that notifier, which calls
 * onViewChanged to look up the views and start init. IntentBuilder_ starts the screen from a
 * context, a framework fragment or a support fragment.
 */
package com.elritor.nightlight.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elritor.nightlight.R;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class APlaylists_
    extends APlaylists
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ land on it; the
        // previous notifier is put back right after super.onCreate, before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the override below, which triggers onViewChanged and so
        // init, so init runs only after the views exist.
        setContentView(R.layout.a_playlists);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change notifies the listener, so the view fields are looked up again and
        // init runs again each time.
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

    public static APlaylists_.IntentBuilder_ intent(Context context) {
        return new APlaylists_.IntentBuilder_(context);
    }

    public static APlaylists_.IntentBuilder_ intent(Fragment fragment) {
        return new APlaylists_.IntentBuilder_(fragment);
    }

    public static APlaylists_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new APlaylists_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T>  T getBean(Class<T> clazz) {
        // Unchecked cast; returns null for a class with no stored bean.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T>  void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three fields must be set here before init, which uses each of them.
        vTabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.vTabLayout));
        rvList = ((RecyclerView) hasViews.internalFindViewById(R.id.rvList));
        ivBckgnd = ((ImageView) hasViews.internalFindViewById(R.id.ivBckgnd));
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<APlaylists_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, APlaylists_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), APlaylists_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), APlaylists_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the framework fragment, so the result
            // returns to that fragment; otherwise an Activity context starts the screen for a
            // result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and a plain start is used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

/*
 * AndroidAnnotations subclass of ASplashscreen that binds its views and moves callbacks onto the
 * right thread. onCreate registers this object with its own view notifier, and each setContentView
 * fires onViewChanged, which looks up the three image views and only then calls init.
 * onInitializedSounds is rerouted onto the UI thread, and IntentBuilder_ starts the activity from
 * a context or from either kind of fragment.
 */
package com.elritor.nightlight.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.elritor.nightlight.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ASplashscreen_
    extends ASplashscreen
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the listener
        // registration lands on this activity's notifier; the previous one is restored before the
        // layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so view binding and init run at the end of
        // onCreate.
        setContentView(R.layout.a_splashscreen);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ASplashscreen_.IntentBuilder_ intent(Context context) {
        return new ASplashscreen_.IntentBuilder_(context);
    }

    public static ASplashscreen_.IntentBuilder_ intent(Fragment fragment) {
        return new ASplashscreen_.IntentBuilder_(fragment);
    }

    public static ASplashscreen_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ASplashscreen_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a class never stored with putBean.
     */
    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * The views must be assigned before init, which loads images into them; an id missing from the
     * layout leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        ivBckgnd = hasViews.internalFindViewById(R.id.ivBckgnd);
        ivMoon = hasViews.internalFindViewById(R.id.ivMoon);
        ivTrees = hasViews.internalFindViewById(R.id.ivTrees);
        init();
    }

    /**
     * The sounds callback may arrive off the main thread, so posting with zero delay runs the base
     * handler on the UI thread.
     */
    @Override
    public void onInitializedSounds() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ASplashscreen_ .super.onInitializedSounds();
            }
        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ASplashscreen_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ASplashscreen_.class);
        }

        /**
         * Both fragment constructors take the fragment's activity as the context and keep the
         * fragment so that results are delivered to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ASplashscreen_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ASplashscreen_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the support fragment if one is set, else from the platform fragment, else
         * from the context as an Activity so the result returns to it. A plain context can only
         * start the activity, and the request code is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

    }

}

/*
 * Subclass of ALogin that supplies view binding, lifecycle wiring and intent building through the
 * androidannotations API. onCreate installs this instance's notifier, registers this instance as a
 * listener, runs ALogin's onCreate, restores the previous notifier and then sets the a_login
 * layout. Each setContentView override fires the notifier, which calls onViewChanged to look up
 * the views, attach the three click handlers and finally call init. IntentBuilder_ launches the
 * screen from a context, a platform fragment or a support fragment.
 */
package com.elritor.nightlight.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.elritor.nightlight.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ALogin_
    extends ALogin
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only around init_ and super.onCreate, so listeners
        // registered in that window land on this instance's notifier; the previous notifier is put
        // back before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored, and onViewChanged, and therefore init,
        // runs from inside this call, so ALogin.init runs with its view fields already assigned.
        setContentView(R.layout.a_login);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // onViewChanged uses this to resolve ids against this activity's content view; an id that
        // is not in the layout gives null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after super.setContentView so that lookups find the new views;
        // each later setContentView call rebinds the fields and listeners and runs init again.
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

    public static ALogin_.IntentBuilder_ intent(Context context) {
        return new ALogin_.IntentBuilder_(context);
    }

    public static ALogin_.IntentBuilder_ intent(Fragment fragment) {
        return new ALogin_.IntentBuilder_(fragment);
    }

    public static ALogin_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ALogin_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // This is an unchecked cast of the stored value; an unknown key gives null, as HashMap.get
        // does.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned before the listeners and before init, which reads etEmail, etPass,
        // ivBckgnd and vInnerContainer.
        vInnerContainer = hasViews.internalFindViewById(R.id.vInnerContainer);
        etEmail = ((EditText) hasViews.internalFindViewById(R.id.etEmail));
        etPass = ((EditText) hasViews.internalFindViewById(R.id.etPass));
        ivBckgnd = ((ImageView) hasViews.internalFindViewById(R.id.ivBckgnd));
        View view = hasViews.internalFindViewById(R.id.btnRegister);
        View view_ = hasViews.internalFindViewById(R.id.btnLogIn);
        View view__ = hasViews.internalFindViewById(R.id.btnForgotPass);
        // A button missing from the layout is skipped rather than failing, and its callback then
        // never fires.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ALogin_.this.onRegisterClicked();
                }

            }
            );
        }
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ALogin_.this.onLoginClicked();
                }

            }
            );
        }
        if (view__!= null) {
            view__.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ALogin_.this.onForgotPassClicked();
                }

            }
            );
        }
        // init runs last so that it sees every field bound above.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ALogin_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ALogin_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the intent's context, while the fragment itself is
            // kept so that its own startActivityForResult receives the result.
            super(fragment.getActivity(), ALogin_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ALogin_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in this order: support fragment, platform fragment, activity;
            // the support path passes no options bundle. A context that is not an activity cannot
            // receive a result, so it falls back to a plain start and the request code is not
            // used.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

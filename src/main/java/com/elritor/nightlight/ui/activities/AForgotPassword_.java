/*
 * Activity subclass that binds AForgotPassword's views and click handler and provides intent
 * builders for launching it. onCreate registers this instance with its own view-change notifier,
 * and setContentView then fires that notifier. The notifier calls onViewChanged, which looks up
 * the views by id, wires the continue button and finally runs init(). Because init reads those
 * fields, binding has to happen before it, so init is called from onViewChanged rather than from
 * onCreate.
 */
package com.elritor.nightlight.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public final class AForgotPassword_ extends AForgotPassword implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ and super.onCreate run, so the registration
        // lands on this instance's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so the view fields are non-null only
        // from this point on.
        setContentView(R.layout.a_forgot_password);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type; a view of another type fails with
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the layout is set, so the views are re-bound
        // and init() runs again whenever the content is replaced.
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

    public static AForgotPassword_.IntentBuilder_ intent(Context context) {
        return new AForgotPassword_.IntentBuilder_(context);
    }

    public static AForgotPassword_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AForgotPassword_.IntentBuilder_(fragment);
    }

    public static AForgotPassword_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new AForgotPassword_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class never stored with putBean; there is one bean per class, and
        // putting again replaces it.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids not present in the layout leave the field null; only the button lookup is
        // null-checked.
        vInnerContainer = hasViews.internalFindViewById(R.id.vInnerContainer);
        tvEmail = ((TextView) hasViews.internalFindViewById(R.id.tvEmail));
        etNewPass = ((EditText) hasViews.internalFindViewById(R.id.etNewPass));
        etConfirmPass = ((EditText) hasViews.internalFindViewById(R.id.etConfirmPass));
        ivBckgnd = ((ImageView) hasViews.internalFindViewById(R.id.ivBckgnd));
        {
            View view = hasViews.internalFindViewById(R.id.btnContinue);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onContinueBtnClicked();
                    }
                });
            }
        }
        // Runs last, after every field is assigned, since init uses tvEmail, ivBckgnd and
        // vInnerContainer and reads the email and bundle id extras.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<AForgotPassword_.IntentBuilder_> {

        private android.app.Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, AForgotPassword_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), AForgotPassword_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AForgotPassword_.class);
            fragmentSupport = fragment;
        }

        /**
         * Starts through the support fragment if one is set, else the platform fragment, else the
         * activity, so the result returns to it; a non-activity context can only start the
         * activity without a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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

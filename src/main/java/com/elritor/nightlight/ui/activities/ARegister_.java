/*
 * Subclass that wires ARegister to its layout through AndroidAnnotations. onCreate puts its own
 * OnViewChangedNotifier in place, registers itself on it, then restores the previous notifier.
 * Each setContentView overload then fires the notifier, which calls onViewChanged to look up the
 * views, attach the register button's click handler and finally run ARegister.init. IntentBuilder_
 * builds the launch intent aimed at this class and picks how to start it for a result, and the
 * bean map is a plain class-keyed store for the BeanHolder contract.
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

public final class ARegister_
    extends ARegister
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This is a per-instance notifier, and onViewChanged runs whenever it fires.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so it
        // must run between this swap and the restore below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored. The override below still fires this
        // instance's own notifier, so the fields are bound and init runs during onCreate.
        setContentView(R.layout.a_register);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong view type for an id surfaces as a ClassCastException
        // at the assignment in onViewChanged.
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

    public static ARegister_.IntentBuilder_ intent(Context context) {
        return new ARegister_.IntentBuilder_(context);
    }

    public static ARegister_.IntentBuilder_ intent(Fragment fragment) {
        return new ARegister_.IntentBuilder_(fragment);
    }

    public static ARegister_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ARegister_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never stored.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        // A second put for the same class replaces the earlier bean.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        vInnerContainer = hasViews.internalFindViewById(R.id.vInnerContainer);
        etFirstName = ((EditText) hasViews.internalFindViewById(R.id.etFirstName));
        etEmail = ((EditText) hasViews.internalFindViewById(R.id.etEmail));
        etPass = ((EditText) hasViews.internalFindViewById(R.id.etPass));
        ivBckgnd = ((ImageView) hasViews.internalFindViewById(R.id.ivBckgnd));
        View view_btnRegister = hasViews.internalFindViewById(R.id.btnRegister);
        // A layout without btnRegister leaves registration unreachable by click and raises no
        // error.
        if (view_btnRegister!= null) {
            view_btnRegister.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ARegister_ .this.onRegisterClicked();
                }

            }
            );
        }
        // This runs last, after every field is assigned, because init reads ivBckgnd,
        // vInnerContainer and the EditTexts.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ARegister_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ARegister_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, so getActivity must not be null
            // at this point.
            super(fragment.getActivity(), ARegister_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ARegister_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch order is support fragment, then platform fragment, then an Activity
            // context, so the result reaches whichever one started it.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and a plain start is used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

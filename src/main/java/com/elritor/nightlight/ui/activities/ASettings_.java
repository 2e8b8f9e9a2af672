/*
 * Binds ASettings to R.layout.a_settings and launches it, using the same notifier sequence as
 * ARegister_. onCreate installs this instance's OnViewChangedNotifier, registers itself on it and
 * restores the previous notifier before setting the layout. The setContentView overrides fire the
 * notifier, and onViewChanged then assigns eight view fields, hooks seven buttons to their
 * ASettings callbacks and calls init. IntentBuilder_ aims an intent at this class and chooses a
 * fragment or activity to start it from, while beans live in a class-keyed map.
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

public final class ASettings_
    extends ASettings
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap lets init_ register on this instance's notifier; the previous notifier is
        // restored so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This is called after the restore. setContentView(int) below fires this instance's
        // notifier, which runs onViewChanged and therefore init inside onCreate.
        setContentView(R.layout.a_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched view type fails at the field assignment in
        // onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload calls super first so the views exist before the notifier looks them up.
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

    public static ASettings_.IntentBuilder_ intent(Context context) {
        return new ASettings_.IntentBuilder_(context);
    }

    public static ASettings_.IntentBuilder_ intent(Fragment fragment) {
        return new ASettings_.IntentBuilder_(fragment);
    }

    public static ASettings_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ASettings_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null when no bean was put for the class.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        // A later put for the same class overwrites the earlier one.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The two containers are typed View because updateUI only toggles their visibility.
        vContainerConnectBtns = hasViews.internalFindViewById(R.id.vContainerConnectBtns);
        vContainerAlreadyLoggedIn = hasViews.internalFindViewById(R.id.vContainerAlreadyLoggedIn);
        // tvEmail and tvVersion get their text in updateUI and init, and the three EditTexts feed
        // password validation.
        tvEmail = ((TextView) hasViews.internalFindViewById(R.id.tvEmail));
        etCurPass = ((EditText) hasViews.internalFindViewById(R.id.etCurPass));
        etNewPass = ((EditText) hasViews.internalFindViewById(R.id.etNewPass));
        etConfirmPass = ((EditText) hasViews.internalFindViewById(R.id.etConfirmPass));
        tvVersion = ((TextView) hasViews.internalFindViewById(R.id.tvVersion));
        ivBckgnd = ((ImageView) hasViews.internalFindViewById(R.id.ivBckgnd));
        // The buttons are kept only as locals; each gets a listener that forwards to one ASettings
        // callback.
        View view_btnLogIn = hasViews.internalFindViewById(R.id.btnLogIn);
        View view_btnRegister = hasViews.internalFindViewById(R.id.btnRegister);
        View view_btnPrivacy = hasViews.internalFindViewById(R.id.btnPrivacy);
        View view_btnManageSubscription = hasViews.internalFindViewById(R.id.btnManageSubscription);
        View view_btnContactUs = hasViews.internalFindViewById(R.id.btnContactUs);
        View view_btnUpdateAccount = hasViews.internalFindViewById(R.id.btnUpdateAccount);
        View view_btnLogout = hasViews.internalFindViewById(R.id.btnLogout);
        // With each null check, a layout missing that button id leaves its action unreachable
        // instead of failing.
        if (view_btnLogIn!= null) {
            view_btnLogIn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opens ALogin for result code 321 with a fade.
                    ASettings_ .this.onLoginClicked();
                }

            }
            );
        }
        if (view_btnRegister!= null) {
            view_btnRegister.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ASettings_ .this.onRegisterClicked();
                }

            }
            );
        }
        if (view_btnPrivacy!= null) {
            view_btnPrivacy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ASettings_ .this.onPrivacyClicked();
                }

            }
            );
        }
        if (view_btnManageSubscription!= null) {
            view_btnManageSubscription.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Goes through the subscription-restore branches in ASettings, which may call
                    // the server.
                    ASettings_ .this.onManageSubscriptionClicked();
                }

            }
            );
        }
        if (view_btnContactUs!= null) {
            view_btnContactUs.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ASettings_ .this.onContactUsClicked();
                }

            }
            );
        }
        if (view_btnUpdateAccount!= null) {
            view_btnUpdateAccount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Validation runs first, and only a passing form sends the update request.
                    ASettings_ .this.onUpdateAccountClicked();
                }

            }
            );
        }
        if (view_btnLogout!= null) {
            view_btnLogout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // There is no confirmation step; logout applies at once and the panels swap.
                    ASettings_ .this.onLogoutClicked();
                }

            }
            );
        }
        // init must come last because it calls updateUI and sets tvVersion, and both need the
        // fields above.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ASettings_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ASettings_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ASettings_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The support fragment's activity is the context, and fragmentSupport_ is kept so that
            // the result returns to the fragment.
            super(fragment.getActivity(), ASettings_.class);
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
                        // With a non-Activity context no result can be delivered, so requestCode
                        // is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

/*
 * Subclass of ASubscription that binds its views and builds the intents that launch it. onCreate
 * makes this instance's notifier current, registers the activity with it, runs super.onCreate and
 * then restores the previous notifier. The setContentView call that follows fires onViewChanged,
 * which looks up every view field, wires the button click and then calls init. Every
 * setContentView overload notifies, so init runs again if the content is replaced.
 */
package com.elritor.nightlight.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public final class ASubscription_
   extends ASubscription
   implements BeanHolder, HasViews, OnViewChangedListener
{

   /**
    * Per-instance notifier; only listeners registered while it is current receive the view-changed
    * call.
    */
   private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
   /**
    * Keyed by class, so it holds one bean per type: putBean with an existing key replaces the old
    * value, and getBean returns null for a key that is absent.
    */
   private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The swap must bracket init_, so the registration made there lands in
      // onViewChangedNotifier_ and not in whichever notifier was current before.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
      init_(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // Runs after the restore, but the override below notifies onViewChangedNotifier_ directly,
      // so the fields are bound and init runs here, inside onCreate.
      setContentView(R.layout.a_subscription);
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

   public static ASubscription_.IntentBuilder_ intent(Context context) {
      return new ASubscription_.IntentBuilder_(context);
   }

   public static ASubscription_.IntentBuilder_ intent(Fragment fragment) {
      return new ASubscription_.IntentBuilder_(fragment);
   }

   public static ASubscription_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
      return new ASubscription_.IntentBuilder_(fragment);
   }

   @Override
   @SuppressWarnings("unchecked")
   public <T> T getBean(Class<T> key) {
      // Unchecked cast; the type of the caller's key decides the result type.
      return (T) beans_.get(key);
   }

   @Override
   public <T> void putBean(Class<T> key, T value) {
      beans_.put(key, value);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // A lookup yields null for an id missing from the current content; the button is the only
      // view null-checked before use.
      tvInfoTitle = ((TextView) hasViews.internalFindViewById(R.id.tvInfoTitle));
      tvInfoPrice = ((TextView) hasViews.internalFindViewById(R.id.tvInfoPrice));
      vBulletpoints = ((LinearLayout) hasViews.internalFindViewById(R.id.vBulletpoints));
      tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
      tvSubtitle = ((TextView) hasViews.internalFindViewById(R.id.tvSubtitle));
      tvBulletPointsTitle = ((TextView) hasViews.internalFindViewById(R.id.tvBulletPointsTitle));
      btnSubscription = ((Button) hasViews.internalFindViewById(R.id.btnSubscription));
      vStickyBottom = hasViews.internalFindViewById(R.id.vStickyBottom);
      vScrollView = hasViews.internalFindViewById(R.id.vScrollView);
      vInnerScrollView = hasViews.internalFindViewById(R.id.vInnerScrollView);
      vBottom = hasViews.internalFindViewById(R.id.vBottom);
      ivStars = ((ImageView) hasViews.internalFindViewById(R.id.ivStars));
      ivHouse = ((ImageView) hasViews.internalFindViewById(R.id.ivHouse));
      ivMoon = ((ImageView) hasViews.internalFindViewById(R.id.ivMoon));
      if (btnSubscription!= null) {
         btnSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ASubscription_.this.onSubscriptionClicked();
            }
         });
      }
      // Called last, so init sees every field already bound.
      init();
   }

   public static class IntentBuilder_
      extends ActivityIntentBuilder<ASubscription_.IntentBuilder_>
   {

      private Fragment fragment_;
      private androidx.fragment.app.Fragment fragmentSupport_;

      public IntentBuilder_(Context context) {
         super(context, ASubscription_.class);
      }

      public IntentBuilder_(Fragment fragment) {
         super(fragment.getActivity(), ASubscription_.class);
         fragment_ = fragment;
      }

      public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
         super(fragment.getActivity(), ASubscription_.class);
         fragmentSupport_ = fragment;
      }

      /**
       * Chooses a launcher that can deliver a result: a support fragment first, then a platform
       * fragment, then an Activity context. A non-Activity context only starts the activity, so no
       * result comes back.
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

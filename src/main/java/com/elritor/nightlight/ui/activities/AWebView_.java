/*
 * Subclass of AWebView that binds its web view and builds the intents that launch it, using the
 * same notifier sequence as ASubscription_. onCreate registers this instance while its own
 * notifier is current, and setContentView with a_webview then triggers onViewChanged, which
 * assigns webView and calls init. IntentBuilder_ sends startForResult through a support fragment,
 * a platform fragment or an Activity, in that order.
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

import im.delight.android.webview.AdvancedWebView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AWebView_
   extends AWebView
   implements BeanHolder, HasViews, OnViewChangedListener
{

   private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
   private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The previous notifier is restored after super.onCreate, so the registration touches only
      // this instance's notifier.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
      init_(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // The content is set after the restore, yet the override below still notifies this instance,
      // so webView is bound before init runs.
      setContentView(R.layout.a_webview);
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
      // Each overload notifies, so replacing the content binds webView again and calls init again.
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
    * Each entry point returns a builder whose target class is AWebView_.
    */
   public static AWebView_.IntentBuilder_ intent(Context context) {
      return new AWebView_.IntentBuilder_(context);
   }

   public static AWebView_.IntentBuilder_ intent(Fragment fragment) {
      return new AWebView_.IntentBuilder_(fragment);
   }

   public static AWebView_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
      return new AWebView_.IntentBuilder_(fragment);
   }

   @Override
   @SuppressWarnings("unchecked")
   public <T> T getBean(Class<T> key) {
      // Unchecked cast; a key that was never put yields null.
      return (T) beans_.get(key);
   }

   @Override
   public <T> void putBean(Class<T> key, T value) {
      beans_.put(key, value);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // The cast requires vWebView to be an AdvancedWebView in the layout; any other view type
      // throws ClassCastException here.
      webView = ((AdvancedWebView) hasViews.internalFindViewById(R.id.vWebView));
      init();
   }

   public static class IntentBuilder_
      extends ActivityIntentBuilder<AWebView_.IntentBuilder_>
   {

      private Fragment fragment_;
      private androidx.fragment.app.Fragment fragmentSupport_;

      public IntentBuilder_(Context context) {
         super(context, AWebView_.class);
      }

      public IntentBuilder_(Fragment fragment) {
         // The fragment's host activity serves as the intent's context.
         super(fragment.getActivity(), AWebView_.class);
         fragment_ = fragment;
      }

      public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
         super(fragment.getActivity(), AWebView_.class);
         fragmentSupport_ = fragment;
      }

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
                  // A non-Activity context cannot receive a result, so the activity is simply
                  // started.
                  context.startActivity(intent, lastOptions);
               }
            }
         }
         return new PostActivityStarter(context);
      }

   }

}

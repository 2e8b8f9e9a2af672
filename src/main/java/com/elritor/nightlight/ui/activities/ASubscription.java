/*
 * Shows the subscription offer screen. It loads two scaled background images, fills the titles,
 * bullet points and button label from the remote-config subscription screen, and formats the trial
 * and price lines from the subscription product's ISO-8601 periods and micro-unit price. After a
 * 600 ms delay it hides the loader and starts a shrink loop: adjustScreen waits for a layout pass,
 * then resizeItems applies the next smaller TScreenSizes step and calls adjustScreen again. The
 * loop ends once the content no longer overflows the scroll view or TINY is reached. A successful
 * subscription purchase is sent to the backend with its token when the user is logged in, and the
 * screen then finishes.
 */
package com.elritor.nightlight.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elritor.nightlight.R;
import com.elritor.nightlight.gpstore.CSkus;
import com.elritor.nightlight.helpers.HRemoteConfig;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.ui.interfaces.IDialogDismissListener;
import com.elritor.nightlight.utils.Dimensions;
import com.elritor.nightlight.utils.UFont;
import com.elritor.nightlight.utils.UMisc;
import com.elritor.nightlight.utils.UScreen;
import com.elritor.nightlight.utils.UViews;
import com.elritor.nightlight.ws.entities.RBase;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.errorhandling.helpers.HWsErrors;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.joda.time.Period;

@EActivity(R.layout.a_subscription)
public class ASubscription extends ABilling {


   @ViewById(R.id.tvInfoTitle)
   TextView tvInfoTitle;

   @ViewById(R.id.tvInfoPrice)
   TextView tvInfoPrice;

   /**
    * Holds the inflated bullet rows; resizeItems casts each child to TextView, so only TextViews
    * may be added here.
    */
   @ViewById(R.id.vBulletpoints)
   LinearLayout vBulletpoints;

   @ViewById(R.id.tvTitle)
   TextView tvTitle;

   @ViewById(R.id.tvSubtitle)
   TextView tvSubtitle;

   @ViewById(R.id.tvBulletPointsTitle)
   TextView tvBulletPointsTitle;

   @ViewById(R.id.btnSubscription)
   Button btnSubscription;

   @ViewById(R.id.vStickyBottom)
   View vStickyBottom;

   /**
    * Its height is compared with vInnerScrollView's to decide whether the content still overflows;
    * it is set visible only when the shrink loop ends.
    */
   @ViewById(R.id.vScrollView)
   View vScrollView;

   @ViewById(R.id.vInnerScrollView)
   View vInnerScrollView;

   @ViewById(R.id.vBottom)
   View vBottom;

   @ViewById(R.id.ivStars)
   ImageView ivStars;

   @ViewById(R.id.ivHouse)
   ImageView ivHouse;


   @ViewById(R.id.ivMoon)
   ImageView ivMoon;


   // --[ STATIC METHODS ]---------------


   public static void openActivity(Context context) {
      // CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task and clears the
      // activities above it, instead of stacking a second copy.
      ASubscription_.intent(context)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                  Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .start();
   }


   // --[ CREATION METHODS ]-------------


   @Click(R.id.btnSubscription)
   void onSubscriptionClicked() {
      // ABilling runs the purchase flow, and its outcome comes back through onPurchaseFinished.
      super.startSubscriptionPurchase();
   }


   // --[ OTHER METHODS ]----------------


   @AfterViews
   void init() {
      // Both images are sized from this width; a 1000 px screen gives stars of 700 x 477 and a
      // house of 800 x 144, because the int casts truncate.
      float screenWidth = UScreen.getScreenWidth(this);

      // Load Stars
      float starWidth = screenWidth * 0.7f;
      // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the resized bitmap out of it, so
      // each visit decodes the image again.
      Picasso.get().load(R.drawable.ic_stars)
            .resize((int) (starWidth), (int) (starWidth * 0.6822917f))
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .into(ivStars);

      // Load House
      float houseWidth = screenWidth * 0.8f;
      Picasso.get().load(R.drawable.bckgnd_subscription)
            .resize((int) (houseWidth), (int) (houseWidth * 0.18105263f))
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .into(ivHouse);

      // Get data
      Resources res = getResources();
      HRemoteConfig.ESubscriptionScreen screen = HRemoteConfig.instance().getSubscriptionScreen();
      tvTitle.setText(screen.getTitle(res));
      tvSubtitle.setText(screen.getSubtitle(res));
      tvBulletPointsTitle.setText(screen.getBulletTitle(res));

      tvInfoTitle.setText(getFormattedTitle());
      tvInfoPrice.setText(getFormattedPrice());

      // Rows must exist before the shrink loop starts, since resizeItems restyles only the
      // children present at that time.
      populateBulletPoints(screen.getBulletPoints(res));

      btnSubscription.setText(screen.getCta(res));


      // The Handler is bound to the main looper that runs init, so the delayed check touches views
      // on the UI thread.
      showLoader();
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            // The delayed task can fire after the activity is gone; this check stops it touching
            // views then.
            if (UMisc.isContextInvalid(ASubscription.this)) return;
            hideLoader();
            adjustScreen(TScreenSizes.NORMAL);
            vScrollView.invalidate();
            vScrollView.requestLayout();
         }
      }, 600);
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      // Swaps the default exit animation for a fade; it runs after super.onBackPressed so that it
      // applies to this closing transition.
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
   }


   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Only request code 321 with RESULT_OK is handled, and the screen closes only if the user
      // now holds a subscription.
      if (requestCode == 321 && resultCode == RESULT_OK) {
         if (HUser.instance().hasSubscription()) {
            finish();
         }
      }
   }


   // --[ PRIVATE METHODS ]--------------


   @Override
   public void onPurchaseFinished(CSkus product, Bundle purchaseData, boolean isSuccessful) {
      super.onPurchaseFinished(product, purchaseData, isSuccessful);
      if (isSuccessful && product == CSkus.SUBSCRIPTION) {
         if (HUser.instance().isLoggedIn()) {
            // The token is read from the "purchaseToken" key; a null bundle sends a null token.
            HUser.instance().callSubscription(this, new ResponseListenerString<RBase>() {
               @Override
               public void onSuccess(RBase response) {
                  // Both outcomes end in finish: directly on success, or after the error dialog is
                  // dismissed.
                  hideLoader();
                  finish();
               }

               @Override
               public void onError(WsErrorDetails errorDetail) {
                  hideLoader();
                  HWsErrors.showDialog(ASubscription.this, errorDetail, new IDialogDismissListener() {
                     @Override
                     public void onDismiss() {
                        finish();
                     }
                  });
               }
            }, purchaseData != null ? purchaseData.getString("purchaseToken", null) : null);
         } else {
            // With no logged-in user there is nothing to send, so the screen just closes.
            finish();
         }
      }
   }


   /**
    * Months take priority over days: "P1M" formats a_subscription_first_free with 1 and the months
    * word, and "P7D" with 7 and the days word. A period with neither, such as "P1W", which Joda
    * stores as weeks, gives an empty string.
    */
   private String getFormattedTitle() {
      try {
         // Fails into the "-" fallback if the subscription period can't be parsed
         Period.parse(CSkus.SUBSCRIPTION.getSubscriptionPeriod());
         Period trialPeriod = Period.parse(CSkus.SUBSCRIPTION.getSubscriptionFreeTrialPeriod());
         String value = "";
         String firstFree = getString(R.string.a_subscription_first_free);

         if (trialPeriod.getMonths() > 0) {
            value += String.format(firstFree, trialPeriod.getMonths(), getString(R.string.a_subscription_first_free_months));
         } else if (trialPeriod.getDays() > 0) {
            value += String.format(firstFree, trialPeriod.getDays(), getString(R.string.a_subscription_first_free_days));
         }

         return value;
      } catch (Exception e) {
         return "-";
      }
   }

   private String getFormattedPrice() {
      try {
         String value = "";
         // Yearly prices are shown per month, so 59.99 per year gives "5.00". Monthly prices are
         // divided by 30, so 9.99 per month gives "0.33". Any other period gives an empty string,
         // and a parse failure gives "-".
         Period billingPeriod = Period.parse(CSkus.SUBSCRIPTION.getSubscriptionPeriod());

         // Years are checked first, so "P1Y6M" takes the yearly branch.
         if (billingPeriod.getYears() > 0) {
            value += String.format(
                  getString(R.string.a_subscription_per_billed_yearly),
                  String.format("%.2f", (CSkus.SUBSCRIPTION.getPriceMicros() / 1000000f) / 12f),
                  CSkus.SUBSCRIPTION.getCurrency());

         } else if (billingPeriod.getMonths() > 0) {
            value += String.format(
                  getString(R.string.a_subscription_per_billed_monthly),
                  String.format("%.2f", (CSkus.SUBSCRIPTION.getPriceMicros() / 1000000f) / 30),
                  CSkus.SUBSCRIPTION.getCurrency());
         }

         return value;
      } catch (Exception e) {
         return "-";
      }
   }

   /**
    * A null list adds nothing, and duplicate entries become separate rows.
    */
   private void populateBulletPoints(ArrayList<String> bulletPoints) {
      if (bulletPoints != null) {
         for (String bulpoint : bulletPoints) {
            inflateAndAddBulletPoint(bulpoint);
         }
      }
   }

   private void inflateAndAddBulletPoint(String text) {
      LayoutInflater inflater = LayoutInflater.from(this);
      // Inflating with a null parent drops the row root's own layout params; addView then gives it
      // the LinearLayout's defaults.
      TextView tvBulletPoint = (TextView) inflater.inflate(R.layout.item_subscription_bulletpoint, null);
      tvBulletPoint.setText(text);
      vBulletpoints.addView(tvBulletPoint);
   }

   private int limitCheckBulletpoints = 0;

   /**
    * Heights are read only after the next layout pass, so each pass sees the previous resize. If
    * the content fits only at SMALLEST, the loop runs NORMAL, SMALL and SMALLEST and then shows
    * the view. At TINY the view is shown even if it still overflows, which ends the recursion.
    */
   private void adjustScreen(TScreenSizes size) {
      UViews.waitForOnGlobalLayout(vScrollView, new UViews.IOnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout(View view) {
            if (UMisc.isContextInvalid(ASubscription.this)) return;
            boolean isScrollable = vScrollView.getHeight() < vInnerScrollView.getHeight();

            System.out.println("SUBSCRIPTION :: " + size + " : isScrollable: " + isScrollable + " | " + vScrollView.getHeight() + "<" + vInnerScrollView.getHeight());

            if (isScrollable) {
               switch (size) {
                  case NORMAL:
                     resizeItems(TScreenSizes.SMALL);
                     break;
                  case SMALL:
                     resizeItems(TScreenSizes.SMALLEST);
                     break;
                  case SMALLEST:
                     resizeItems(TScreenSizes.TINY);
                     break;
                  case TINY:
                     vScrollView.setVisibility(View.VISIBLE);
                     break;
                  default:
                     break;
               }
            } else {
               vScrollView.setVisibility(View.VISIBLE);
            }
         }
      });
   }

   /**
    * Reads every resource for the step, then applies them. The moon becomes a moonWidth square,
    * both titles share titleSize, and the subtitle and each bullet row take contentSize, with
    * bulletpointPadding below each row.
    */
   private void resizeItems(TScreenSizes size) {
      int moonWidth = getResources().getDimensionPixelSize(size.moonDimenResId);
      Dimensions moonDimen = new Dimensions().width(moonWidth).height(moonWidth);

      float titleSize = UFont.getTextSize(this, size.titleResId);
      float contentSize = UFont.getTextSize(this, size.contentResId);

      int bulletpointPadding = getResources().getDimensionPixelSize(size.bulletpointPaddingResId);
      Dimensions paddingDimen = new Dimensions().bottomPadding(bulletpointPadding);
      float bulletpointSize = UFont.getTextSize(this, size.bulletpointTextResId);


      // Apply changes
      UViews.setDimensions(ivMoon, moonDimen);
      tvTitle.setTextSize(titleSize);
      tvBulletPointsTitle.setTextSize(titleSize);
      tvSubtitle.setTextSize(contentSize);
      for (int i = 0; i < vBulletpoints.getChildCount(); i++) {
         TextView tvBulletPoint = (TextView) vBulletpoints.getChildAt(i);
         tvBulletPoint.setTextSize(contentSize);
         UViews.setDimensions(tvBulletPoint, paddingDimen);
      }
      // Forces a new measure, so the next adjustScreen pass compares the resized heights.
      vScrollView.invalidate();
      vScrollView.requestLayout();

      // Check again after layout and shrink further if still needed
      adjustScreen(size);
   }


   // --[ PRIVATE ENUMERATORS ]----------

   private enum TScreenSizes {
      /**
       * Each step lists, in order, the moon size, title text, content text, bullet bottom padding
       * and bullet text resource ids; adjustScreen walks these steps from NORMAL down to TINY.
       */
      NORMAL(R.dimen.a_subscription_moon_icon_dimen, R.dimen.app_text_extra_large, R.dimen.app_text_normal, R.dimen.app_spacing_x1_5, R.dimen.app_text_small),
      SMALL(R.dimen.a_subscription_moon_icon_dimen_small, R.dimen.app_text_extra_large, R.dimen.app_text_normal, R.dimen.app_spacing, R.dimen.app_text_small),
      SMALLEST(R.dimen.a_subscription_moon_icon_dimen_smallest, R.dimen.app_text_large, R.dimen.app_text_small, R.dimen.app_spacing_x0_7, R.dimen.app_text_smallest),
      TINY(R.dimen.a_subscription_moon_icon_dimen_smallest, R.dimen.app_text_normal, R.dimen.app_text_smallest, R.dimen.app_spacing_x0_7, R.dimen.app_text_smallest),
      MICRO(R.dimen.a_subscription_moon_icon_dimen_smallest, R.dimen.app_text_normal, R.dimen.app_text_tiny, R.dimen.app_spacing_x0_5, R.dimen.app_text_tiny);

      public int moonDimenResId;
      public int titleResId;
      public int contentResId;
      public int bulletpointPaddingResId;
      public int bulletpointTextResId;

      TScreenSizes(int moonDimenResId, int titleResId, int contentResId, int bulletpointPaddingResId, int bulletpointTextResId) {
         this.moonDimenResId = moonDimenResId;
         this.titleResId = titleResId;
         this.contentResId = contentResId;
         this.bulletpointPaddingResId = bulletpointPaddingResId;
         this.bulletpointTextResId = bulletpointTextResId;
      }
   }

}

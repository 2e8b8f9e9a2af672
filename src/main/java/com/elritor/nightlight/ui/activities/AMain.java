/*
 * Home screen that shows three horizontal sound rows (featured, favorites, discover), a blurred
 * background whose opacity follows scrolling, and buttons that open lists, playlists, settings and
 * the subscription screen. init builds the rows and background, sets the featured and discover
 * data once, and may open the subscription screen at launch. onResume reloads favorites and
 * redraws the other rows so lock icons follow the current subscription state. All rows share one
 * click callback, which opens either the player or, for unowned sounds without a subscription, the
 * subscription screen.
 */
package com.elritor.nightlight.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elritor.nightlight.R;
import com.elritor.nightlight.gpstore.CSkus;
import com.elritor.nightlight.helpers.HAnalytics;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.types.TSoundGroup;
import com.elritor.nightlight.utils.Dimensions;
import com.elritor.nightlight.utils.UDebug;
import com.elritor.nightlight.utils.UScreen;
import com.elritor.nightlight.utils.UViews;
import com.elritor.nightlight.utils.persist.UPersistent;
import com.elritor.nightlight.ws.entities.ESound;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.Period;

public class AMain extends ABilling {

    // ONCREATE

    void init() {
        // For static background
        final float newWidth = UScreen.getScreenWidth(this) * 0.80f;
        // Both background layers use 80% of screen width and the same height ratio, so the sharp
        // and blurred images match in size.
        Picasso.get().load(R.drawable.bckgnd_home)
                .resize((int) newWidth, (int) (0.90520835f * newWidth)).into(ivBckgndNormal);

        // For blurry background
        Picasso.get().load(R.drawable.bckgnd_home_blurry)
                .resize((int)newWidth, (int)(0.90520835f * newWidth)).noFade()
                .into(ivBckgnd);

        // For scroll view & animation
        mScrollViewTopPadding = (UScreen.getScreenWidth(this) * 1521.0f / 1680.0f * 0.91f);

        // All three rows share mAdapterCallback, and each adapter also receives its label and list
        // so that it can hide both when it has no items.
        mAdapterFeatured = new Adapter(this, rvFeatured, tvFeatured, mAdapterCallback);
        rvFeatured.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvFeatured.setAdapter(mAdapterFeatured);

        mAdapterFavorites = new Adapter(this, rvFavorites, tvFavorites, mAdapterCallback);
        rvFavorites.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvFavorites.setAdapter(mAdapterFavorites);

        mAdapterDiscover = new Adapter(this, rvDiscover, tvDiscover, mAdapterCallback);
        rvDiscover.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvDiscover.setAdapter(mAdapterDiscover);

        // Setup data
        mAdapterFeatured.setData(Adapter.DataHolder.convert(
                HSounds.instance().getFeaturedForLocale(Locale.getDefault().getLanguage())));
        // Featured and discover are filled only here, while favorites start with no data, so their
        // row and label stay hidden until onResume fills them.
        mAdapterDiscover.setData(Adapter.DataHolder.convert(
                HSounds.instance().getShuffledSounds()));

        // Paddings
        UViews.setDimensions(vInnerContainer, new Dimensions().topPadding((int)mScrollViewTopPadding));

        // The blurred layer's alpha is the scroll offset divided by the top padding. On a 1000 px
        // wide screen the padding is 1000 * 1521 / 1680 * 0.91 ≈ 823.9 px, so scrolling 412 px
        // gives about 0.5 and anything past 824 px gives 1. The clamp keeps the value within 0..1
        // when scrollY overshoots either end.
        vScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override public void onScrollChanged() {
                mScrollViewAlpha = (float)vScrollView.getScrollY() / mScrollViewTopPadding;
                if (mScrollViewAlpha < 0) {
                    mScrollViewAlpha = 0;
                } else if (mScrollViewAlpha > 1) {
                    mScrollViewAlpha = 1;
                }

                ivBckgnd.setAlpha(mScrollViewAlpha);
            }
        });

        // Analytics and intelligent subscription screen
        if (!UDebug.isDebuggable() && !HUser.instance().hasSubscription()) {
            // The key is written on the first qualifying launch without showing anything; after
            // that, its presence opens the subscription screen each time init runs in a
            // non-debuggable build for a user without a subscription.
            if (UPersistent.getUser().contains("first_app_launch")) {
                HAnalytics.instance().trackSubscriptionScreenSource(HAnalytics.SubscriptionSource.APP_LAUNCH);
                ASubscription.openActivity(this);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                UPersistent.getUser().setBoolean("first_app_launch", true);
            }
        }

        setupSubscriptionBtn();
    }

    // ADAPTER

    private static class Adapter extends RecyclerView.Adapter<Adapter.RowHolder> {

        // FIELDS

        float mWidth = 1.0f;
        float mHeight = 1.0f;
        private Context mCtx;
        private IAdapter mCallback;
        private List<DataHolder> mItems;
        private View rvList;
        private View label;

        // CONSTRUCTOR

        private Adapter() {}

        public Adapter(Context ctx, View rvList, View label, IAdapter callback) {
            super();
            mCtx = ctx;
            mCallback = callback;
            this.label = label;
            this.rvList = rvList;

            // Thumbnails are square: 120 dp is converted to pixels, truncated, then scaled by 0.8,
            // so at a density of 2 this gives 240 px and a 192 by 192 px resize.
            mWidth = (int)UScreen.convertDpToPixel(120.0f, mCtx) * 0.80f;
            mHeight = mWidth;

            // Called from the constructor so that an adapter created without data hides its label
            // and list at once.
            updateVisibility();
        }

        // OVERRIDDEN METHODS

        @Override public int getItemCount() {
            // mItems is null until setData runs, and null counts as empty.
            return mItems == null ? 0 : mItems.size();
        }

        @Override public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(mCtx).inflate(R.layout.list_item_main, parent, false));
        }

        @Override public void onBindViewHolder(RowHolder holder, final int position) {
            final DataHolder item = mItems.get(position);
            holder.tvTitle.setText(item.sound.description);

            // Bottom color
            Drawable background = holder.vBottom.getBackground();
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // artboard_color must be a color string such as "#RRGGBB"; only shape, gradient and
            // plain color backgrounds are recolored, and any other drawable type keeps its own
            // color.
            int color = Color.parseColor(item.sound.artboard_color);
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable)background).getPaint().setColor(color);

            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable)background).setColor(color);

            } else if(background instanceof ColorDrawable) {
                ((ColorDrawable)background).setColor(color);
            }

            // Backgnd
            if (item.sound.imageResId != 0) {
                Picasso.get().load(item.sound.imageResId).resize((int)mWidth, (int)mHeight).into(holder.ivBckgnd);
            } else {
                // Clears recycled holders so an earlier image, or one still loading, does not show
                // on an item with no image.
                Picasso.get().cancelRequest(holder.ivBckgnd);
                holder.ivBckgnd.setImageBitmap(null);
            }

            // Padding for marge start
            if (position == 0) {
                // Holders are recycled, so padding is set in both branches: only position 0 gets
                // the start spacing, and a holder reused at a later position is reset to 0.
                UViews.setDimensions(holder.itemView, new Dimensions().leftPadding(mCtx.getResources().getDimensionPixelSize(R.dimen.app_spacing_x3)));
            } else {
                UViews.setDimensions(holder.itemView, new Dimensions().leftPadding(0));
            }

            // Lock
            if (!item.sound.owned && !HUser.instance().hasSubscription()) {
                // The lock is shown only for a sound that is not owned when there is no
                // subscription, which is the same test mAdapterCallback uses to choose between the
                // player and the subscription screen.
                holder.ivLock.setVisibility(View.VISIBLE);
            } else {
                holder.ivLock.setVisibility(View.GONE);
            }

            // Listener
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // The listener is replaced on every bind, so a recycled holder reports the item
                // captured at this bind and never an earlier one.
                @Override public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onSoundClicked(item);
                    }
                }
            });
        }

        // PUBLIC METHODS

        public void setData(List<DataHolder> data) {
            // The list is stored as given; notifyDataSetChanged redraws every row, and
            // updateVisibility then shows or hides the section for the new count.
            mItems = data;
            notifyDataSetChanged();
            updateVisibility();
        }

        private void updateVisibility() {
            if (getItemCount() == 0) {
                label.setVisibility(View.GONE);
                rvList.setVisibility(View.GONE);
            } else {
                label.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.VISIBLE);
            }
        }

        private interface IAdapter {
            void onSoundClicked(DataHolder item);
        }

        // INNER CLASSES

        protected static class DataHolder {

            // PUBLIC STATIC METHODS

            public static ArrayList<DataHolder> convert(List<ESound> data) {
                // A null source list gives an empty list, which hides the row instead of failing.
                ArrayList<DataHolder> ret = new ArrayList<>();
                if (data != null) {
                    for (ESound e : data) {
                        ret.add(new DataHolder(e));
                    }
                }

                return ret;
            }

            // FIELDS

            private ESound sound;

            // CONSTRUCTOR

            private DataHolder(ESound sound) {
                this.sound = sound;
            }
        }

        /**
         * Looks up its four views once per inflated layout, so binding does not search the view
         * tree again.
         */
        public class RowHolder extends RecyclerView.ViewHolder {

            // FIELDS

            public TextView tvTitle;
            public View vBottom;
            public ImageView ivBckgnd;
            public View ivLock;

            // CONSTRUCTOR

            public RowHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView)itemView.findViewById(R.id.tvTitle);
                vBottom = itemView.findViewById(R.id.vBottom);
                ivBckgnd = (ImageView)itemView.findViewById(R.id.ivBckgnd);
                ivLock = itemView.findViewById(R.id.ivLock);
            }
        }
    }

    // FIELDS

    private Adapter.IAdapter mAdapterCallback = new Adapter.IAdapter() {
        @Override public void onSoundClicked(Adapter.DataHolder item) {
            // Owned sounds, or any sound when the user has a subscription, open the player with
            // request code 123; otherwise the tap is recorded as a subscription-screen source
            // before that screen opens.
            if (item.sound.owned || HUser.instance().hasSubscription()) {
                APlayer.openActivity(AMain.this, item.sound, 123);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                HAnalytics.instance().trackSubscriptionScreenSource(HAnalytics.SubscriptionSource.MAIN_ITEM_NOT_OWNED);
                ASubscription.openActivity(AMain.this);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    };

    ImageView ivBckgnd;
    ImageView ivBckgndNormal;
    View vInnerContainer;
    RecyclerView rvFeatured;
    View tvFeatured;
    RecyclerView rvFavorites;
    View tvFavorites;
    RecyclerView rvDiscover;
    View tvDiscover;
    ScrollView vScrollView;
    TextView btnSubscription;

    /**
     * Last alpha computed by the scroll listener for the blurred background.
     */
    float mScrollViewAlpha = 0;
    /**
     * Top padding of the scroll content in pixels, set in init and used as the scroll distance
     * over which the blur fades fully in.
     */
    float mScrollViewTopPadding = 0;
    private Adapter mAdapterFeatured;
    private Adapter mAdapterFavorites;
    private Adapter mAdapterDiscover;

    // CALLBACKS (VIEWS)

    void onSoundsClicked() {
        AList.openActivity(this, TSoundGroup.SOUNDS);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    void onLullabiesClicked() {
        AList.openActivity(this, TSoundGroup.LULLABIES);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    void onStoriesClicked() {
        AList.openActivity(this, TSoundGroup.STORIES);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    void onPlaylistsClicked() {
        APlaylists.openActivity(this);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    void onSubscriptionClicked() {
        HAnalytics.instance().trackSubscriptionScreenSource(HAnalytics.SubscriptionSource.MAIN_EXPLICIT_BTN);
        ASubscription.openActivity(this);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    void onSettingsClicked() {
        ASettings.openActivity(this);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // ON RESUME

    @Override protected void onResume() {
        // onResume relies on the adapters that init created during onCreate. Featured and discover
        // keep their data, and redrawing them updates lock icons if ownership or subscription
        // changed on another screen. Favorites are rebuilt from HSounds each time, so changes made
        // elsewhere appear.
        super.onResume();

        // Adapters updating
        mAdapterFeatured.notifyDataSetChanged();
        mAdapterDiscover.notifyDataSetChanged();
        mAdapterFavorites.setData(Adapter.DataHolder.convert(HSounds.instance().getFavoriteSounds()));

        // Hide subscription button if subscribed
        btnSubscription.setVisibility(HUser.instance().hasSubscription() ? View.GONE : View.VISIBLE);
    }

    // OPEN ACTIVITY

    public static void openActivity(Context ctx) {
        // CLEAR_TOP with SINGLE_TOP brings an existing home screen forward and removes the screens
        // above it instead of creating another.
        AMain_.intent(ctx).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .start();
    }

    // PRIVATE METHODS

    private void setupSubscriptionBtn() {
        // The label is set only once from init, while onResume changes only the button's
        // visibility.
        btnSubscription.setText(getFormattedSubscriptionLabel());
    }

    private String getFormattedSubscriptionLabel() {
        try {
            // Parsed only so that an invalid period falls back to "-"
            Period.parse(CSkus.SUBSCRIPTION.getSubscriptionPeriod());
            // The periods are ISO-8601 strings: "P1M" gives 1 month and the months wording, and
            // "P7D" gives 7 days. "P1W" parses to weeks only, so neither branch runs and the label
            // is the empty string; when both months and days are set, months win.
            Period trial = Period.parse(CSkus.SUBSCRIPTION.getSubscriptionFreeTrialPeriod());

            String ret = "";
            final String template = getString(R.string.a_main_subscription);
            if (trial.getMonths() > 0) {
                ret += String.format(template, trial.getMonths(), getString(R.string.a_subscription_first_free_months));
            } else if (trial.getDays() > 0) {
                ret += String.format(template, trial.getDays(), getString(R.string.a_subscription_first_free_days));
            }

            return ret;
        } catch (Exception e) {
            // Any exception from reading or parsing either period gives "-" as the label.
            return "-";
        }
    }
}

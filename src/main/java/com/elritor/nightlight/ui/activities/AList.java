/*
 * Shows a two-column grid of sounds for either one sound category or one playlist, chosen by the
 * `type` and `playlist` extras. AList_ fills those fields and the views, then calls init, which
 * builds the adapter, sets the header, loads the category's groups and either adds one tab per
 * group or shows the list directly. Row taps come back through mAdapterCallback. It opens the
 * player or the subscription screen, or it changes a favourite or a playlist locally first and
 * sends the change to the web service, undoing the local change if the call fails. Results from
 * the player (request 123) and the login screen (request 321) update rows in onActivityResult.
 */
package com.elritor.nightlight.ui.activities;

import android.app.Activity;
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elritor.nightlight.R;
import com.elritor.nightlight.helpers.HAnalytics;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.types.TPlaylist;
import com.elritor.nightlight.types.TSoundGroup;
import com.elritor.nightlight.utils.UScreen;
import com.elritor.nightlight.ws.WsBuilder;
import com.elritor.nightlight.ws.entities.EPlaylist;
import com.elritor.nightlight.ws.entities.ESound;
import com.elritor.nightlight.ws.entities.ESoundGroup;
import com.elritor.nightlight.ws.entities.favorites.RFavorites;
import com.elritor.nightlight.ws.entities.playlists.RPlaylist;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.errorhandling.helpers.HWsErrors;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AList extends ABilling {

    /**
     * The four views are assigned by AList_.onViewChanged before init runs, so init and everything
     * it calls may use them.
     */
    TabLayout    vTabLayout;
    TextView     tvTitle;
    RecyclerView rvList;
    ImageView    ivBckgnd;
    /**
     * Set from the "type" extra; when it is null, setupHeader and setupItems change nothing.
     */
    TSoundGroup  type;
    /**
     * A non-null playlist switches the screen into playlist mode (see isPlaylist): no tabs, a
     * playable title, and rows taken from playlist.items.
     */
    EPlaylist    playlist;

    /**
     * Starts empty so setupTab can check its size even when setupItems loads nothing, as for
     * PLAYLIST or NA.
     */
    List<ESoundGroup> soundGroups = new ArrayList<>();
    private Adapter          mAdapter;
    private Adapter.IAdapter mAdapterCallback = new Adapter.IAdapter(){

        @Override
        public void onSoundClicked(Adapter.DataHolder holder) {
            // Owned or subscribed sounds open the player with request code 123, whose result is
            // handled in onActivityResult; anything else goes to the subscription screen.
            if (holder.sound.owned || HUser.instance().hasSubscription()) {
                // 123: player request code
                APlayer.openActivity(AList.this, holder.sound, 123);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else { // Show subscription Screen
                HAnalytics.instance().trackSubscriptionScreenSource(
                        HAnalytics.SubscriptionSource.LIST_ITEM_NOT_OWNED);
                ASubscription.openActivity(AList.this);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

        // Optimistic update: the local favourite set changes first, then the whole raw favourite
        // list is sent. By now the adapter has already toggled the heart view.
        @Override public void onFavClicked(final Adapter.DataHolder data, final boolean markAsFav) {
            if (markAsFav) {
                HSounds.instance().favorite(data.sound.id);
            } else { HSounds.instance().unfavorite(data.sound.id); }

            WsBuilder.build(AList.this).updateFavorites(new ResponseListenerString<RFavorites>() {

                // Nothing to do on success because local state and the row already match the
                // server.
                @Override
                public void onSuccess(RFavorites response) {
                }

                @Override
                public void onError(WsErrorDetails error) { // Undo favorite marker
                    HWsErrors.showDialog(AList.this, error, null);
                    if (markAsFav) {
                        HSounds.instance().unfavorite(data.sound.id);
                    } else {
                        HSounds.instance().favorite(data.sound.id);
                    }
                    // Rebinding the row makes the heart read HSounds again, so it shows the
                    // reverted state.
                    mAdapter.favChanged(data.sound.id, !markAsFav);
                }
            }, HUser.instance().getEmail(), HUser.instance().getPassword(),
                    HSounds.instance().getRawFavorites());
        }

        @Override
        public void onDeleteClicked(final Adapter.DataHolder data) {
            // The local playlist is changed and re-read first, so that getItems() sent below
            // already lacks the deleted sound.
            HSounds.instance().removeFromPlaylist(playlist.id, data.sound.id);
            playlist = HSounds.instance().getPlaylistById(playlist.id);
            showLoader();
            WsBuilder.build(AList.this).updatePlaylist(
                    new ResponseListenerString<RPlaylist>() {
                        @Override
                        public void onSuccess(RPlaylist r) {
                            hideLoader();
                            // The row is removed from the grid only once the server has accepted
                            // the new item list.
                            mAdapter.refreshUIOnDelete(data);

                            // Deletion might change the UI on the list page
                            Intent resultIntent = new Intent();
                            // Read back by the caller through removedSomeItemsFromPlaylist.
                            resultIntent.putExtra("removedSomeItems", true);
                            setResult(RESULT_OK, resultIntent);
                        }

                        @Override
                        public void onError(WsErrorDetails error) {
                            hideLoader();
                            HWsErrors.showDialog(AList.this, error, null);
                            // Puts the sound back locally and re-reads the playlist; the grid row
                            // was never removed, so it stays consistent.
                            HSounds.instance().addToPlaylist(playlist.id, data.sound.id);
                            playlist = HSounds.instance().getPlaylistById(playlist.id);
                        }
                    },
                    HUser.instance().getEmail(), HUser.instance().getPassword(),
                    playlist.id, playlist.getName(AList.this), playlist.getItems());
        }
    };

    /**
     * Tab positions match soundGroups indices because setupTab adds one tab per group in list
     * order.
     */
    private TabLayout.OnTabSelectedListener mTabCallback = new TabLayout.OnTabSelectedListener() {
        @Override public void onTabSelected(TabLayout.Tab tab) {
            tab.getCustomView().findViewById(R.id.tvTab)
                    .setBackgroundResource(R.drawable.shape_tab_selected);
            ((TextView) tab.getCustomView().findViewById(R.id.tvTab))
                    .setTextColor(ContextCompat.getColor(AList.this, R.color.app_blue));
            // Replaces the adapter's whole data set with the selected group's sounds.
            populateList(tab.getPosition());
        }

        @Override public void onTabUnselected(TabLayout.Tab tab) {
            tab.getCustomView().findViewById(R.id.tvTab)
                    .setBackgroundResource(R.drawable.shape_tab_unselected);
            ((TextView) tab.getCustomView().findViewById(R.id.tvTab))
                    .setTextColor(ContextCompat.getColor(AList.this, R.color.white));
        }

        // Reselecting keeps the current list as it is.
        @Override public void onTabReselected(TabLayout.Tab tab) {}
    };

    /**
     * These keys must equal the ones AList_ reads in injectExtras_.
     */
    private static final String TYPE_EXTRA     = "type";
    private static final String PLAYLIST_EXTRA = "playlist";

    // ACTIONS ...................................................................

    public static boolean removedSomeItemsFromPlaylist(Intent data) {
        // True whenever the key exists, whatever its value; null data or extras give false.
        return (data != null) && (data.getExtras() != null) &&
                data.getExtras().containsKey("removedSomeItems");
    }

    /**
     * CLEAR_TOP with SINGLE_TOP makes an instance already at the top of the task receive the
     * intent instead of a new one being stacked.
     */
    public static void openActivity(Context ctx, TSoundGroup type) {
        AList_.intent(ctx)
                .type(type)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .start();
    }

    /**
     * Playlist mode is started for a result so the caller can learn through
     * removedSomeItemsFromPlaylist that rows were deleted.
     */
    public static void openActivity(Context ctx, EPlaylist playlist, int requestCode) {
        AList_.intent(ctx)
                .extra(TYPE_EXTRA, TSoundGroup.PLAYLIST)
                .extra(PLAYLIST_EXTRA, playlist)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .startForResult(requestCode);
    }

    // HANDLERS ..................................................................

    void onTitleClicked() {
        // The title only acts in playlist mode, where it plays the whole playlist using the same
        // player request code, 123.
        if (isPlaylist()) {
            if (playlist.getEnumType() == TPlaylist.RECOMMENDED) {
                HAnalytics.instance().trackRecommendedPlaylistPlayed(playlist.id);
            }
            APlayer.openActivity(this, playlist, 123);
        }
    }

    // LOGIC .....................................................................

    void init() {
        // Width is 70% of the screen, and height follows a fixed ratio: for a 1080 px screen, 756
        // × 0.90520835 ≈ 684, giving a 756×684 image.
        final float image_width = UScreen.getScreenWidth(this) * 0.7f;
        final float image_height = image_width * 0.90520835f;
        Picasso.get().load(R.drawable.bckgnd_home_blurry)
                .resize((int) image_width, (int) image_height)
                .noFade().into(ivBckgnd);
        // Order matters: setupViews creates mAdapter, which setupTab and the playlist branch need,
        // and setupItems must fill soundGroups before setupTab reads it.
        setupViews();
        setupHeader();
        setupItems();
        setupTab();

        if (isPlaylist()) {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_small, 0);
            // Playlist rows come straight from the playlist's sound ids, bypassing soundGroups and
            // tabs.
            mAdapter.setData(Adapter.DataHolder.convert(
                    HSounds.instance().convertIdsToSounds(playlist.items)));

            // Only user-defined playlists show delete buttons; other playlist types stay
            // read-only.
            if (playlist.getEnumType() == TPlaylist.USER_DEFINED) {
                mAdapter.setEnableDelete(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123: returning from the player
        if (requestCode == 123 && resultCode == RESULT_OK) {

            // The map holds sound id → new favourite state; each changed id rebinds its row, which
            // then reads HSounds. The null check covers a result that arrives before the adapter
            // exists.
            HashMap<Integer, Boolean> favsChanged = APlayer.favoritesChanged(data);
            if ((favsChanged != null) && (mAdapter != null)) {
                for (Map.Entry<Integer, Boolean> entry : favsChanged.entrySet()) {
                    mAdapter.favChanged(entry.getKey(), entry.getValue());
                }
            }
        }
        // 321: returning from the login screen
        if (requestCode == 321 && resultCode == RESULT_OK) {
            // Logging in can change both lock and favourite state, so every row is rebound.
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setupViews() {
        vTabLayout.addOnTabSelectedListener(mTabCallback);

        mAdapter = new Adapter(this, mAdapterCallback);
        // Two columns match the Adapter's image size, which it computes from half the screen
        // width.
        GridLayoutManager layoutManager = new GridLayoutManager(
                this,
                2,
                GridLayoutManager.VERTICAL,
                false);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(mAdapter);
    }

    private void setupHeader() {
        // NA hides the title, the three categories use fixed strings, and PLAYLIST shows the
        // playlist's own name.
        if (type != null) switch (type) {
            case NA:
                tvTitle.setVisibility(View.GONE);
                break;
            case SOUNDS:
                tvTitle.setText(R.string.a_main_sounds);
                break;
            case LULLABIES:
                tvTitle.setText(R.string.a_main_lullabies);
                break;
            case STORIES:
                tvTitle.setText(R.string.a_main_stories);
                break;
            case PLAYLIST:
                tvTitle.setText(playlist.getName(this));
                break;
        }
    }

    private void setupItems() {
        if (type != null) switch (type) {
            case SOUNDS:
            case LULLABIES:
            case STORIES:
                // Only these three types load groups; the other types leave soundGroups as the
                // empty list.
                soundGroups = HSounds.instance().getAllGroupsOfType(type);
                break;
            default: break;
        }
    }

    private void setupTab() {
        if (isPlaylist()) { // no tabs
            vTabLayout.setVisibility(View.GONE);
        } else if (soundGroups.size() <= 1) { // not required when only 1 category exists
            vTabLayout.setVisibility(View.GONE);
            // no tab gets selected, so the only group is shown here
            if (soundGroups.size() == 1) populateList(0);
        } else {
            // One tab per group. Adding the first tab to an empty TabLayout selects it, which
            // calls mTabCallback and so fills the list with group 0.
            for (ESoundGroup soundGroup : soundGroups) {
                addTab(getString(soundGroup.group_name_res));
            }
        }
    }

    /**
     * category indexes soundGroups, so it must be below soundGroups.size().
     */
    private void populateList(int category) {
        mAdapter.setData(Adapter.DataHolder.convert(
                HSounds.instance().convertIdsToSounds(soundGroups.get(category).items)));
    }

    private void addTab(String text) {
        final TabLayout.Tab newTab = vTabLayout.newTab();
        // Inflated with no parent; the tab decides how the custom view is laid out.
        final RelativeLayout customView = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.item_tab, null);
        TextView tvTab = (TextView) customView.findViewById(R.id.tvTab);
        tvTab.setText(text);
        newTab.setCustomView(customView);
        vTabLayout.addTab(newTab);
    }

    // UTILS .....................................................................

    private boolean isPlaylist() { return playlist != null; }

    // ...........................................................................

    private static class Adapter extends RecyclerView.Adapter<Adapter.RowHolder> {

        private Adapter() {}

        // Helpers ..............................................................

        private List<DataHolder> mItems;
        /**
         * Read on every bind, so a change affects only rows bound after it.
         */
        private boolean mEnableDelete = false;

        // Fields ...............................................................

        private float    mWidth    = 1f,
                         mHeight   = 1f;
        private Context  mCtx;
        private IAdapter mCallback;

        // Lifecycle ............................................................

        public Adapter(Context ctx, IAdapter callback) {
            mCtx = ctx;
            mCallback = callback;
            // Half the screen width, less one spacing, scaled by 0.8: a 1080 px screen with 24 px
            // spacing gives (540 − 24) × 0.8 = 412.8, cast to 412 px. Rows are square because
            // mHeight equals mWidth.
            mWidth = (UScreen.getScreenWidth(mCtx)/2f -
                    mCtx.getResources().getDimensionPixelOffset(R.dimen.app_spacing_x1_5))
                     * 0.8f;
            mHeight = mWidth;
        }

        // Interface (Adapter) ..................................................

        @Override public int getItemCount() {
            // Zero until setData is first called.
            return mItems == null ? 0 : mItems.size();
        }

        @Override public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(
                    LayoutInflater.from(mCtx).inflate(R.layout.list_item_list, parent, false)
            );
        }

        @Override public void onBindViewHolder(RowHolder holder, final int position) {
            // Kept final so the click listeners below refer to this row's current item.
            final DataHolder item = mItems.get(position);
            holder.tvTitle.setText(item.sound.description);

            // Set bottom piece color to the same bg color as item's
            final Drawable background = holder.vBottom.getBackground();
            // artboard_color must be a string Color.parseColor accepts, such as "#RRGGBB";
            // anything else throws IllegalArgumentException during binding.
            final int color = Color.parseColor(item.sound.artboard_color);
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable)background).getPaint().setColor(color);
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable)background).setColor(color);
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable)background).setColor(color);
            }

            // A zero resource id means no image. The view is cleared, and a pending load cancelled,
            // so a recycled row does not show the previous item's picture.
            if (item.sound.imageResId != 0) {
                Picasso.get().load(item.sound.imageResId)
                        .resize((int)mWidth, (int)mHeight)
                        .into(holder.ivBckgnd);
            } else {
                Picasso.get().cancelRequest(holder.ivBckgnd);
                holder.ivBckgnd.setImageBitmap(null);
            }
            // The heart's state always comes from HSounds, not from the row's earlier state, so
            // recycled views cannot keep a stale mark.
            holder.ivFav.setSelected(HSounds.instance().isFavorite(item.sound.id));

            // Locked rows hide the heart, so favouriting is only possible for playable sounds.
            if (item.sound.owned || HUser.instance().hasSubscription()) {
                holder.ivLock.setVisibility(View.GONE); holder.ivFav.setVisibility(View.VISIBLE);
            } else {
                holder.ivLock.setVisibility(View.VISIBLE); holder.ivFav.setVisibility(View.GONE);
            }

            holder.ivDelete.setVisibility(mEnableDelete ? View.VISIBLE : View.GONE);

            // Listeners are replaced on every bind, so a recycled view never acts on a previous
            // item.
            holder.ivFav.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Guests are sent to login with request 321 instead; the heart is not toggled.
                    if (!HUser.instance().isLoggedIn()) {
                        ALogin.openActivity(mCtx, 321);
                        ((Activity)mCtx).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        return;
                    }

                    if (!v.isSelected()) {
                        v.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.anim_pulsate_up));
                    } else {
                        v.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.anim_pulsate_down));
                    }
                    // The view is toggled before the callback, so markAsFav receives the new
                    // state: true means it was just marked.
                    v.setSelected(!v.isSelected());

                    if (mCallback != null) mCallback.onFavClicked(item, v.isSelected());
                }
            });

            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (mCallback != null) mCallback.onDeleteClicked(item);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (mCallback != null) mCallback.onSoundClicked(item);
                }
            });
        }

        // Methods ..............................................................

        public void setData(List<DataHolder> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        /**
         * isFav is ignored; only the first row with a matching id is rebound, and it reads the
         * state from HSounds.
         */
        public void favChanged(Integer soundId, Boolean isFav) {
            if (mItems != null) {
                for (DataHolder holder : mItems) {
                    if (holder.sound.id == soundId) {
                        // indexOf finds this same holder because DataHolder does not override
                        // equals, so the lookup is by identity.
                        notifyItemChanged(mItems.indexOf(holder));
                        break;
                    }
                }
            }
        }


        public void refreshUIOnDelete(DataHolder item) {
            // The index is taken before removal because notifyItemRemoved needs the old position;
            // -1 means the row is already gone and nothing is done.
            final int index = mItems.indexOf(item);
            if (index >= 0) {
                mItems.remove(item);
                notifyItemRemoved(index);
            }
        }

        public void setEnableDelete(boolean enableDelete) {
            // Nothing is notified here; rows pick up the flag the next time they are bound.
            mEnableDelete = enableDelete;
        }

        // Protected: Inner .....................................................

        public class RowHolder extends RecyclerView.ViewHolder {
            public ImageView ivBckgnd;
            public TextView  tvTitle;
            public View      vBottom, ivFav, ivLock, ivDelete;
            public RowHolder(View holderView) {
                super(holderView);
                tvTitle = (TextView) holderView.findViewById(R.id.tvTitle);
                vBottom = holderView.findViewById(R.id.vBottom);
                ivBckgnd = (ImageView) holderView.findViewById(R.id.ivBckgnd);
                ivLock = holderView.findViewById(R.id.ivLock);
                ivFav = holderView.findViewById(R.id.ivFav);
                ivDelete = holderView.findViewById(R.id.ivDelete);
                tvSoundId = (TextView) holderView.findViewById(R.id.tvSoundId);
            }
            public TextView tvSoundId;
        }

        /**
         * Wraps one ESound per row. Identity, not content, tells rows apart in indexOf and remove.
         */
        protected static class DataHolder {
            private DataHolder(ESound sound) {
                this.sound = sound;
            }
            /**
             * A null list gives an empty one, so setData never receives null from here.
             */
            public static ArrayList<DataHolder> convert(List<ESound> items) {
                ArrayList<DataHolder> list = new ArrayList<>();
                if (items != null) {
                    for (ESound item : items) list.add(new DataHolder(item));
                }
                return list;
            }
            private ESound sound;
        }

        // Interfaces ...........................................................

        private interface IAdapter {
            void onSoundClicked(DataHolder sound);
            void onFavClicked(DataHolder sound, boolean favCheck);
            void onDeleteClicked(DataHolder sound);
        }
    }
}

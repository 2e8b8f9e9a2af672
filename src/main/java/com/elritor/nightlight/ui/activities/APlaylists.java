/*
 * Shows two tabs of playlists, the user's own and recommended ones, in a single RecyclerView whose
 * rows are replaced on each tab change, and lets the user open, create or delete playlists. init
 * runs once the views are bound: it sizes the blurred background, builds the adapter, loads both
 * lists from HSounds and adds the tabs. Selecting a tab wraps the matching list into DataHolders
 * and hands it to the adapter. Row taps come back through mAdapterCallback. Create and delete
 * first call WsBuilder, and only on success update HSounds, the adapter rows and the cached
 * userDefinedPlaylists together, so a later tab switch rebuilds the same rows.
 */
package com.elritor.nightlight.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elritor.nightlight.R;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.types.TPlaylist;
import com.elritor.nightlight.utils.Dimensions;
import com.elritor.nightlight.utils.UScreen;
import com.elritor.nightlight.utils.UViews;
import com.elritor.nightlight.utils.persist.UPersistent;
import com.elritor.nightlight.ws.WsBuilder;
import com.elritor.nightlight.ws.entities.EPlaylist;
import com.elritor.nightlight.ws.entities.playlists.RDeletePlaylist;
import com.elritor.nightlight.ws.entities.playlists.RPlaylist;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.errorhandling.helpers.HWsErrors;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class APlaylists extends ABilling {
    /**
     * Bound by the subclass's onViewChanged before init runs; null until then.
     */
    ImageView ivBckgnd;
    TabLayout vTabLayout;
    RecyclerView rvList;

    /**
     * Created in setupViews; both the tab listener and the web-service callbacks change its rows.
     */
    private Adapter mAdapter;
    private Adapter.IAdapter mAdapterCallback = new Adapter.IAdapter() {
        @Override
        public void onCreatePlaylistClicked() {
            // The create request sends the user's email and password, so a logged-out user is sent
            // to the login screen with request code 321 instead, and no dialog opens; this class's
            // onActivityResult does not act on 321.
            if (!HUser.instance().isLoggedIn()) {
                ALogin.openActivity(APlaylists.this, 321);
                APlaylists.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return;
            }
            showCreatePlaylistDialog();
        }

        @Override
        public void onPlaylistClicked(Adapter.DataHolder data) {
            // Request code 333 is the one onActivityResult checks, so the rows rebind after items
            // were removed on the list screen.
            AList.openActivity(APlaylists.this, data.playlist, 333);
        }

        @Override
        public void onDeletePlaylistClicked(Adapter.DataHolder holder) {
            // An empty playlist is deleted at once; one with items first needs confirmation in a
            // dialog.
            if (holder.playlist.items.size() == 0) {
                callDeletePlaylist(holder);
            } else {
                showDeleteConfirmation(holder);
            }
        }
    };

    /**
     * Cached source lists for the two tabs; populateList rewraps them on every tab selection, so
     * they must be kept in step with the adapter rows after create and delete.
     */
    List<EPlaylist> userDefinedPlaylists = new ArrayList<>();
    List<EPlaylist> recommendedPlaylists = new ArrayList<>();

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance of this screen to the front and clears
     * what is above it, instead of stacking a second copy; the started class is APlaylists_, the
     * subclass that binds the views.
     */
    public static void openActivity(Context ctx) {
        APlaylists_.intent(ctx)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the playlist screen opened with 333 and finished with RESULT_OK are
        // handled.
        if (requestCode != 333 || resultCode != RESULT_OK) {
            return;
        }

        // Rebinding all rows makes each row read its playlist's item count again; mAdapter is null
        // until setupViews has run.
        if (AList.removedSomeItemsFromPlaylist(data)) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private String shuffleString(String string) {
        String shuffled = "";
        List<String> letters = Arrays.asList(string.split(""));
        Collections.shuffle(letters);
        for (String letter : letters) {
            shuffled += letter;
        }

        return shuffled;
    }

    /**
     * Called by the subclass once the layout's views are bound. The background is decoded at 70%
     * of the screen width, with a height of 0.9052083333 times that width; for example, a 1080 px
     * screen gives 756 x 684 px.
     */
    void init() {
        float itemWidth = UScreen.getScreenWidth(this) * .7f;
        Picasso.get()
                .load(R.drawable.bckgnd_home_blurry)
                .resize((int)itemWidth, (int)(itemWidth * 0.9052083333f))
                .noFade()
                .into(ivBckgnd);
        // The order matters: the listener and adapter must exist and both lists must be loaded
        // before setupTab. Adding the first tab to an empty TabLayout selects it and fires
        // onTabSelected, which fills the rows from userDefinedPlaylists.
        setupViews();
        setupItems();
        setupTab();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void setupItems() {
        // Index 0 is the create-new entry, followed by the stored user playlists with the newest
        // first; recommended ones are copied into a fresh list.
        userDefinedPlaylists = Adapter.getUserDefinedPlaylistsWithCreateNew();
        recommendedPlaylists = new ArrayList<>();
        recommendedPlaylists.addAll(HSounds.instance().getRecommendedPlaylists());
    }

    private void setupViews() {
        vTabLayout.addOnTabSelectedListener(mTabCallback);
        mAdapter = new Adapter(this, mAdapterCallback);
        rvList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvList.setAdapter(mAdapter);
    }

    private void setupTab() {
        addTab(getString(R.string.a_playlists_user_defined));
        addTab(getString(R.string.a_playlists_recommended));
    }

    /**
     * Positions follow the order in setupTab: 0 is user-defined and 1 is recommended, and any
     * other position leaves the rows unchanged. Each call creates new DataHolder objects, so
     * holders from an earlier selection no longer match rows by indexOf.
     */
    private void populateList(int tabPosition) {
        if (tabPosition == 0) {
            mAdapter.setData(Adapter.DataHolder.convert(userDefinedPlaylists));
        } else if (tabPosition == 1) {
            mAdapter.setData(Adapter.DataHolder.convert(recommendedPlaylists));
        }
    }

    private void addTab(String title) {
        TabLayout.Tab tab = vTabLayout.newTab();
        // Inflated without a parent; its tvTab TextView is what onTabSelected and onTabUnselected
        // restyle.
        RelativeLayout vCustomView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_tab, null);
        ((TextView)vCustomView.findViewById(R.id.tvTab)).setText(title);

        tab.setCustomView(vCustomView);
        vTabLayout.addTab(tab);
    }

    private void showCreatePlaylistDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.a_add_playlist_dialog_title)
                .content(R.string.a_add_playlist_dialog_content)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The input is trimmed, so a name of only spaces reaches
                        // callCreatePlaylist empty and is dropped there without a request.
                        callCreatePlaylist(input.toString().trim());
                    }
                })
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .show();
    }

    private void callCreatePlaylist(String playlistName) {
        if (playlistName.length() == 0) {
            return;
        }

        // The loader stays up until one of the two callbacks hides it.
        showLoader();
        WsBuilder.build(this).createPlaylist(new ResponseListenerString<RPlaylist>() {
            @Override
            public void onSuccess(RPlaylist result) {
                hideLoader();
                // The server's id becomes the local playlist's id. The new entry goes to index 1,
                // right after the create-new row, in both the adapter and the cached list,
                // matching their newest-first order.
                EPlaylist playlist = HSounds.instance().createPlaylist(result.getId(), playlistName);
                mAdapter.addNewUserDefinedPlaylist(playlist);
                userDefinedPlaylists.add(1, playlist);

                // The how-to dialog appears only the first time, tracked by a flag in the user's
                // persistent store.
                if (!UPersistent.getUser().getBoolean("shown_how_to_add_playlist")) {
                    showPlaylistCreatedInfoDialog();
                    UPersistent.getUser().setBoolean("shown_how_to_add_playlist", true);
                }
            }

            @Override
            public void onError(WsErrorDetails error) {
                hideLoader();
                // Local state is left untouched when the request fails.
                HWsErrors.showDialog(APlaylists.this, error, null);
            }
        }, HUser.instance().getEmail(), HUser.instance().getPassword(), playlistName);
    }

    private void showPlaylistCreatedInfoDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.a_add_tracks_to_playlist_dialog_title)
                .content(R.string.a_add_tracks_to_playlist_dialog_content)
                .positiveText(R.string.dialog_ok)
                .show();
    }

    private void showDeleteConfirmation(Adapter.DataHolder data) {
        new MaterialDialog.Builder(this)
                .title(R.string.a_delete_playlist_title)
                .content(R.string.a_delete_playlist_content)
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callDeletePlaylist(data);
                    }
                })
                .show();
    }

    private void callDeletePlaylist(Adapter.DataHolder data) {
        showLoader();
        WsBuilder.build(this).deletePlaylist(new ResponseListenerString<RDeletePlaylist>() {
            @Override
            public void onSuccess(RDeletePlaylist result) {
                hideLoader();
                // Removes the playlist from HSounds, the visible rows and the cached list, so
                // switching tabs does not bring it back.
                HSounds.instance().deletePlaylist(data.playlist.id);
                mAdapter.removeUserDefinedPlaylist(data);
                userDefinedPlaylists.remove(data.playlist);
            }

            @Override
            public void onError(WsErrorDetails error) {
                hideLoader();
                HWsErrors.showDialog(APlaylists.this, error, null);
            }
        }, HUser.instance().getEmail(), HUser.instance().getPassword(), data.playlist.id);
    }

    /**
     * Restyles the tab's TextView and, on selection, reloads the rows for that tab's position.
     */
    private TabLayout.OnTabSelectedListener mTabCallback = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tab.getCustomView()
                    .findViewById(R.id.tvTab).setBackgroundResource(R.drawable.shape_tab_selected);
            ((TextView)tab.getCustomView()
                    .findViewById(R.id.tvTab)).setTextColor(ContextCompat.getColor(APlaylists.this, R.color.app_blue));
            populateList(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            tab.getCustomView()
                    .findViewById(R.id.tvTab).setBackgroundResource(R.drawable.shape_tab_unselected);
            ((TextView)tab.getCustomView()
                    .findViewById(R.id.tvTab)).setTextColor(ContextCompat.getColor(APlaylists.this, R.color.white));
        }

        // Tapping the current tab again does nothing.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Binds one row layout for three kinds of playlist, chosen per row by the playlist's enum
     * type.
     */
    public static class Adapter extends RecyclerView.Adapter<Adapter.RowHolder> {

        public interface IAdapter {
            void onCreatePlaylistClicked();
            void onPlaylistClicked(Adapter.DataHolder data);
            void onDeletePlaylistClicked(Adapter.DataHolder data);
        }

        public class RowHolder extends RecyclerView.ViewHolder {
            public ImageView ivBckgnd;
            public TextView tvLabel;
            public View vSeparator;
            public View ivDelete;
            public TextView tvCount;

            public RowHolder(View itemView) {
                super(itemView);
                ivBckgnd = itemView.findViewById(R.id.ivBckgnd);
                tvLabel = itemView.findViewById(R.id.tvLabel);
                vSeparator = itemView.findViewById(R.id.vSeparator);
                ivDelete = itemView.findViewById(R.id.ivDelete);
                tvCount = itemView.findViewById(R.id.tvCount);
            }
        }

        /**
         * Row heights for each kind, computed once in the constructor.
         */
        private Dimensions dimensUserDefined = new Dimensions();
        private Dimensions dimensRecommended = new Dimensions();
        private String songsCountPlaceholder = "";
        /**
         * Checked at the end of every bind, so a change affects rows only when they are bound
         * again.
         */
        private boolean mEnableDelete = true;

        private Adapter() { }
        /**
         * Rows span the screen width minus app_spacing_x3 on each side; user rows are 20% of that
         * tall and recommended rows 40%. For example, 1080 px with 48 px padding gives 984, so
         * heights of 196 and 393 after truncation.
         */
        public Adapter(Context ctx, IAdapter callback) {
            super();
            mCtx = ctx;
            mRes = mCtx.getResources();
            int padding = mCtx.getResources().getDimensionPixelSize(R.dimen.app_spacing_x3);
            float elementWidth = UScreen.getScreenWidth(ctx) - padding * 2;
            mCallback = callback;

            dimensUserDefined.height((int)(elementWidth * 0.2f));
            dimensRecommended.height((int)(elementWidth * 0.4f));
            songsCountPlaceholder = ctx.getString(R.string.a_playlists_songs_count);
        }

        private List<DataHolder> mItems;
        private Context mCtx;
        private Resources mRes;
        private IAdapter mCallback;

        /**
         * Returns a new list whose index 0 is a placeholder playlist of type CREATE_NEW, followed
         * by the stored user playlists in reverse; stored [A, B, C] gives [create, C, B, A].
         */
        public static List<EPlaylist> getUserDefinedPlaylistsWithCreateNew() {
            ArrayList<EPlaylist> items = new ArrayList<>();

            EPlaylist createNewPlaylist = new EPlaylist();
            createNewPlaylist.type = TPlaylist.CREATE_NEW.type;
            items.add(createNewPlaylist);
            // a copy, so the stored order is not turned around on every visit
            List<EPlaylist> userDefinedPlaylists = new ArrayList<>(HSounds.instance().getUserDefinedPlaylists());
            Collections.reverse(userDefinedPlaylists);
            items.addAll(userDefinedPlaylists);

            return items;
        }

        @Override
        public int getItemCount() {
            // Zero until setData is first called.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(
                    LayoutInflater.from(mCtx)
                            .inflate(R.layout.list_item_playlist, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            final DataHolder item = mItems.get(position);
            // Rows are recycled, so every view that one of the kinds changes is reset first.
            holder.vSeparator.setVisibility(View.GONE);
            holder.ivBckgnd.setBackgroundResource(0);
            holder.ivBckgnd.setImageResource(0);
            holder.ivDelete.setVisibility(View.GONE);
            holder.tvCount.setText("");

            switch (item.playlist.getEnumType()) {
                case CREATE_NEW:
                    holder.tvLabel.setText(R.string.a_playlists_create_new);
                    holder.ivBckgnd.setBackgroundResource(R.drawable.shape_red_btn);
                    holder.vSeparator.setVisibility(View.VISIBLE);
                    UViews.setDimensions(holder.ivBckgnd, dimensUserDefined);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCallback != null) {
                                mCallback.onCreatePlaylistClicked();
                            }
                        }
                    });
                    break;

                case USER_DEFINED:
                    UViews.setDimensions(holder.ivBckgnd, dimensUserDefined);
                    holder.tvLabel.setText(item.playlist.userDefinedName);
                    // Colours cycle among the user rows only: row 1 gets colour 00, and row 11
                    // wraps back to 00.
                    holder.ivBckgnd.setBackgroundResource(
                            getUserDefinedBackgroundFromPosition(position - 1)
                            /* minus one to exclude "create new" item */
                    );
                    // songsCountPlaceholder is a format string that takes the playlist's item
                    // count.
                    holder.tvCount.setText(
                            String.format(songsCountPlaceholder, item.playlist.getItems().size())
                    );
                    holder.ivDelete.setVisibility(View.VISIBLE);
                    holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCallback != null) {
                                mCallback.onDeletePlaylistClicked(item);
                            }
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCallback != null) {
                                mCallback.onPlaylistClicked(item);
                            }
                        }
                    });
                    break;

                // Recommended rows show an image instead of a colour and never show the delete
                // button.
                case RECOMMENDED:
                    UViews.setDimensions(holder.ivBckgnd, dimensRecommended);
                    holder.tvLabel.setText(item.playlist.playlist_name_res);
                    holder.ivBckgnd.setImageResource(item.playlist.playlist_image_res);
                    holder.tvCount.setText(
                            String.format(songsCountPlaceholder, item.playlist.getItems().size())
                    );
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCallback != null) {
                                mCallback.onPlaylistClicked(item);
                            }
                        }
                    });
                    break;
            }

            // Runs after the switch, so it overrides the delete button shown for user rows.
            if (!mEnableDelete) {
                holder.ivDelete.setVisibility(View.GONE);
            }
        }

        /**
         * Keeps the given list itself; later add and remove calls change that same list.
         */
        public void setData(List<DataHolder> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        public void addNewUserDefinedPlaylist(EPlaylist item) {
            // Needs mItems set, with the create-new row at index 0, so the newest playlist lands
            // right below it.
            mItems.add(1, DataHolder.convert(item));
            notifyItemInserted(1);
            notifyDataSetChanged();
        }

        public void setEnableDelete(boolean enableDelete) {
            mEnableDelete = enableDelete;
        }

        /**
         * Matches by object identity, since DataHolder keeps Object's equals; an item not
         * currently shown is ignored.
         */
        public void refreshItemUI(DataHolder item) {
            int index = mItems.indexOf(item);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }

        /**
         * Maps a position to a colour resource named user_defined_playlist_00 through _09 by
         * position % 10; for example, 12 becomes user_defined_playlist_02. getIdentifier returns 0
         * when no such colour exists.
         */
        private int getUserDefinedBackgroundFromPosition(int position){
            position = position % 10;
            String resName = "user_defined_playlist_0" + position;
            return mRes.getIdentifier(
                    resName,
                    "color", mCtx.getPackageName()
            );
        }

        /**
         * Does nothing when the holder is not among the current rows, for example one from an
         * older tab selection.
         */
        public void removeUserDefinedPlaylist(DataHolder data) {
            int index = mItems.indexOf(data);
            if (index == -1) {
                return;
            }

            mItems.remove(index);
            notifyItemRemoved(index);
        }

        /**
         * Wraps an EPlaylist as a row item; the private constructor leaves convert as the only way
         * to make one.
         */
        public static class DataHolder {
            public EPlaylist playlist;

            /**
             * A null list yields an empty one.
             */
            public static ArrayList<DataHolder> convert(List<EPlaylist> items) {
                ArrayList<DataHolder> converted = new ArrayList<>();
                if (items != null) {
                    for (EPlaylist item : items) {
                        converted.add(new DataHolder(item));
                    }
                }

                return converted;
            }

            public static DataHolder convert(EPlaylist item) {
                return new DataHolder(item);
            }

            private DataHolder(EPlaylist item) {
                playlist = item;
            }
        }
    }
}

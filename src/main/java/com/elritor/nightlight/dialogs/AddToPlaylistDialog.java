/*
 * Shows a dialog that lists the user's own playlists plus a create-new entry, so that one sound
 * can be added to a playlist or a new playlist can be made. showDialog builds the fragment, and
 * show() stores the context and sound and puts the sound into the arguments before attaching the
 * dialog through the activity's fragment manager. init() runs once views are bound, reads both
 * back, and fills the RecyclerView. Taps on the list come back through mAdapterCallback: an add
 * updates HSounds first, then sends the playlist's full item list to the server, and reverts the
 * local add if the call fails. Creating a playlist asks for a name, calls the server, and on
 * success records the playlist in HSounds and appends it to the adapter.
 */
package com.elritor.nightlight.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elritor.nightlight.R;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.ui.activities.APlaylists;
import com.elritor.nightlight.utils.UMisc;
import com.elritor.nightlight.ws.WsBuilder;
import com.elritor.nightlight.ws.entities.EPlaylist;
import com.elritor.nightlight.ws.entities.ESound;
import com.elritor.nightlight.ws.entities.playlists.RPlaylist;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.errorhandling.helpers.HWsErrors;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Dialog that lets the user add one sound to one of their own playlists, or create a new playlist.
 * show() also keeps the sound in the arguments, so a recreated instance reads it back in init().
 */
@EFragment(R.layout.dialog_add_to_playlist)
public class AddToPlaylistDialog extends DialogFragment
{
    /**
     * Activity used to build the popups, the adapter and the layout manager; set by show() and set
     * again by init() from getActivity().
     */
    private Context mCtx;
    /**
     * Sound being added; its id is checked against and added to playlist items, and its
     * description labels the dialog.
     */
    private ESound mSoundToAdd;
    //---------------------------------------------------------------------------------------------
    // Views
    //---------------------------------------------------------------------------------------------
    @ViewById
    TextView tvSoundName;
    @ViewById
    RecyclerView rvList;

    /**
     * Created in init(); the callbacks below use it to refresh a row or append a playlist, so they
     * rely on init() having run.
     */
    private APlaylists.Adapter mAdapter;

    //---------------------------------------------------------------------------------------------
    // First Call
    //---------------------------------------------------------------------------------------------
    public static void showDialog(Context context, ESound soundToAdd)
    {
        // The builder returns the AddToPlaylistDialog_ subclass, which binds the views and calls
        // init(); a plain AddToPlaylistDialog would never reach init().
        AddToPlaylistDialog dialog = AddToPlaylistDialog_.builder().build();

        // show() may return without displaying anything, and the built fragment is then simply
        // dropped.
        dialog.show(context, soundToAdd);
    }

    //---------------------------------------------------------------------------------------------
    // XXX - DialogFragment Overridden Methods
    //---------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Done here, before the view is returned, because window features have to be requested
        // before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // When this returns null, AddToPlaylistDialog_ inflates the layout itself.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //---------------------------------------------------------------------------------------------
    // XXX - APlaylists Adapter
    //---------------------------------------------------------------------------------------------
    private APlaylists.Adapter.IAdapter mAdapterCallback = new APlaylists.Adapter.IAdapter()
    {
        @Override
        public void onCreatePlaylistClicked()
        {
            showCreatePlaylistDialog();
        }
        @Override
        public void onPlaylistClicked(final APlaylists.Adapter.DataHolder data)
        {
            // Duplicate check against the row's playlist items, by sound id. For example, if the
            // items hold the sound's id already, only the popup appears and no request is sent.
            if (data.playlist.getItems().contains(mSoundToAdd.id))
            {
                showAlreadyExistsPopup();
            }
            else
            {
                // The local store is changed before the request, so the EPlaylist fetched next
                // already holds the new id and its full item list is what gets sent.
                HSounds.instance().addToPlaylist(data.playlist.id, mSoundToAdd.id);

                final EPlaylist playlist = HSounds.instance().getPlaylistById(data.playlist.id);
                // Sends the signed-in user's email and password along with the playlist id, its
                // name and all of its items.
                WsBuilder.build(AddToPlaylistDialog.this.getContext())
                        .updatePlaylist(new ResponseListenerString<RPlaylist>()
                        {
                            @Override
                            public void onSuccess(RPlaylist response)
                            {
                                // Skips the row refresh once the dialog's context is invalid; the
                                // local add is kept, because the request succeeded.
                                if (UMisc.isContextInvalid(getContext())) return;

                                // Redraws only the tapped row from its DataHolder.
                                mAdapter.refreshItemUI(data);
                            }
                            @Override
                            public void onError(WsErrorDetails wsError)
                            {
                                // Roll back the local change, even when the dialog is gone
                                HSounds.instance().removeFromPlaylist(data.playlist.id, mSoundToAdd.id);

                                // Same lifetime check as in onSuccess, for the error dialog.
                                if (UMisc.isContextInvalid(getContext())) return;

                                HWsErrors.showDialog(getContext(), wsError, null);
                            }
                        }, HUser.instance().getEmail(), HUser.instance().getPassword(), playlist.id, playlist.getName(getContext()), playlist.getItems());
            }
        }
        // init() turns delete off on the adapter, and this callback is left empty.
        @Override
        public void onDeletePlaylistClicked(APlaylists.Adapter.DataHolder data)
        {

        }
    };

    //---------------------------------------------------------------------------------------------
    // XXX - Create Playlist
    //---------------------------------------------------------------------------------------------
    private void showCreatePlaylistDialog()
    {
        // Uses the activity that show() and init() keep in mCtx.
        new MaterialDialog.Builder(mCtx)
                .title(R.string.a_add_playlist_dialog_title)
                .content(R.string.a_add_playlist_dialog_content)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("", "", new MaterialDialog.InputCallback()
                {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input)
                    {
                        // Trimming turns a whitespace-only name into an empty string, which
                        // callCreatePlaylist drops.
                        callCreatePlaylist(input.toString().trim());
                    }
                })
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .show();
    }
    /**
     * The playlist id comes from the server response, so a local playlist exists only after the
     * request succeeds. For example, the input "  Rain  " is sent as "Rain".
     */
    private void callCreatePlaylist(final String playlistName)
    {
        // An empty name ends here with no request and no message.
        if (playlistName.length() == 0) return;

        WsBuilder.build(getContext())
                .createPlaylist(new ResponseListenerString<RPlaylist>()
                {
                    @Override
                    public void onSuccess(RPlaylist response)
                    {
                        // The id assigned by the server keys the new local playlist, and that same
                        // object is appended to the list.
                        final EPlaylist playlist = HSounds.instance().createPlaylist(response.getId(), playlistName);
                        mAdapter.addNewUserDefinedPlaylist(playlist);
                    }
                    @Override
                    public void onError(WsErrorDetails wsError)
                    {
                        HWsErrors.showDialog(getContext(), wsError, null);
                    }
                }, HUser.instance().getEmail(), HUser.instance().getPassword(), playlistName);
    }
    /**
     * Shown instead of a request when the tapped playlist already contains the sound.
     */
    private void showAlreadyExistsPopup()
    {
        new MaterialDialog.Builder(mCtx)
                .content(R.string.a_add_playlist_dialog_already_exists_popup)
                .positiveText(R.string.dialog_ok)
                .show();
    }

    //---------------------------------------------------------------------------------------------
    // XXX - Internal methods
    //---------------------------------------------------------------------------------------------
    @AfterViews
    public void init()
    {
        // A recreated instance gets its activity and the sound kept in the arguments.
        mCtx = getActivity();
        // The key must match the one show() writes, and the cast expects the ESound stored there.
        mSoundToAdd = (ESound) getArguments().getSerializable("sound");
        mAdapter = new APlaylists.Adapter(mCtx, mAdapterCallback);
        // Switched off because this dialog only adds to playlists.
        mAdapter.setEnableDelete(false);

        rvList.setLayoutManager(new LinearLayoutManager(mCtx, LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(mAdapter);
        // The rows are the user-defined playlists plus a create-new entry, each wrapped in a
        // DataHolder.
        mAdapter.setData(APlaylists.Adapter.DataHolder.convert(APlaylists.Adapter.getUserDefinedPlaylistsWithCreateNew()));

        tvSoundName.setText(mSoundToAdd.description);
    }
    //---------------------------------------------------------------------------------------------
    // XXX - Show
    //---------------------------------------------------------------------------------------------
    private void show(Context context, ESound soundToAdd)
    {
        // The dialog is not shown if the context is invalid or is not a FragmentActivity; the
        // caller gets neither a dialog nor an error.
        if (UMisc.isContextInvalid(context)) return;

        if (!(context instanceof FragmentActivity)) return;

        mCtx = context;
        mSoundToAdd = soundToAdd;
        // Kept in the arguments so that init() can recover the sound in a recreated instance,
        // where the fields set above are empty.
        getArguments().putSerializable("sound", soundToAdd);

        // The class's simple name serves as the fragment tag.
        this.show(((FragmentActivity) context).getSupportFragmentManager(), AddToPlaylistDialog.class.getSimpleName());
    }
}

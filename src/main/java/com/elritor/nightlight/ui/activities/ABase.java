package com.elritor.nightlight.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elritor.nightlight.R;
import com.elritor.nightlight.utils.UScreen;

/**
 * Base class for activities!
 */
public class ABase extends FragmentActivity {

    //properties
    private MaterialDialog mLoader;

    @Override protected void onCreate(Bundle savedInstanceState) {
        //set the screen to always be on
        super.onCreate(savedInstanceState);
        // Every activity extending this class keeps the screen on.
        UScreen.keepScreenAlwaysOn(this);
    }

    /**
     * Show a loader for asynchronous operations!
     */
    protected void showLoader(){
        //build loader for loading purposes
        if(mLoader == null || mLoader.isCancelled()) {
            // Only one loader exists at a time; a new one is built only when none exists or the
            // old one was cancelled.
            mLoader = new MaterialDialog.Builder(this).progress(true, 0)
                .content(getString(R.string.dialog_loading))
                .cancelable(false)
                .show();
        }
    }

    /**
     * Hide a loader visible loader
     */
    protected void hideLoader(){
        if(mLoader != null && !mLoader.isCancelled()) {
            // Cancelling can throw IllegalArgumentException when the dialog's window is already
            // detached, for example after the activity is gone; it is ignored.
            try {
                mLoader.cancel();
            }catch(IllegalArgumentException e){
                //do nothing!
            }

        }
    }

}

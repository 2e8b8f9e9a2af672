/*
 * Declares two no-argument callbacks, onPositiveClicked and onNegativeClicked, for implementers.
 */
package com.elritor.nightlight.ui.interfaces;

public interface IDialogTwoOptionsListener {
   void onPositiveClicked();
   void onNegativeClicked();
}

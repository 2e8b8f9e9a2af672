/*
 * Declares one no-argument callback, onDismiss, for implementers to receive.
 */
package com.elritor.nightlight.ui.interfaces;

public interface IDialogDismissListener {
   void onDismiss();
}

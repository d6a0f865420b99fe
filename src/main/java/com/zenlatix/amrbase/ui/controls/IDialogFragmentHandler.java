/*
 * Two callbacks for a dialog's positive and negative buttons.
 */
package com.zenlatix.amrbase.ui.controls;

public interface IDialogFragmentHandler {
    void doPositiveClick();
    void doNegativeClick();
}

/*
 * Finds, reads and answers the dialogs that screens show, using ShadowDialog's record of the
 * latest dialog. next waits for a newly shown dialog. message and press read and answer it. find
 * searches any view tree for a view of a given type.
 */
package com.solmerio.sclfamily;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** The dialogs the screens show, as the user sees and answers them. */
public final class Dialogs {

    private Dialogs() {
    }

    /** Waits for a dialog other than the one given, and other than a progress dialog, to be showing. */
    public static Dialog next(Dialog previous) throws InterruptedException {
        // A progress dialog shown while a call runs is never returned, and neither is the dialog
        // passed in. A caller that answered one dialog therefore gets the next one, not the same
        // one again.
        Loop.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        // Expects the dialog to have a platform message TextView. A dialog without one makes this
        // throw a NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static <V extends View> V find(View view, Class<V> type) {
        // Searches depth first in child order, checking the view itself before its children.
        // Returns null when no view of the type is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void press(Dialog dialog, int which) throws InterruptedException {
        // Both the support and the platform AlertDialog are handled. Any other dialog type fails
        // with a ClassCastException.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        Loop.until(() -> true);
    }
}

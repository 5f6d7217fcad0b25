/*
 * showError puts the message into the fragment's arguments and shows the fragment, and
 * onCreateDialog reads the message back. Keeping it in the arguments means it is still there when
 * the system recreates the dialog.
 */
package au.com.lorrirex.mbt_consumer_android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import au.com.lorrirex.mbt_consumer_android.R;

/**
 * A dialog with an error's message.
 */
public class ErrorDialogFragment extends DialogFragment {

    private static final String MESSAGE = "message";

    /**
     * May be called from a background thread; the dialog is shown on the UI thread.
     */
    public static void showError(final Activity activity, final Exception e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ErrorDialogFragment fragment = new ErrorDialogFragment();
                Bundle args = new Bundle();
                // An exception without a message shows its toString() instead, which is at least
                // its class name.
                args.putString(MESSAGE, e.getMessage() != null ? e.getMessage() : e.toString());
                fragment.setArguments(args);
                fragment.show(activity.getFragmentManager(), "error");
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error)
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

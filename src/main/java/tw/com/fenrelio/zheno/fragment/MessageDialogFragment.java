/*
 * Builds a one-button alert from a title and a message kept in the fragment's arguments, so the
 * dialog can be rebuilt from them when the fragment is recreated. Create it through newInstance,
 * because onCreateDialog reads those arguments directly.
 */
package tw.com.fenrelio.zheno.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * An alert with one button that closes it; an empty title shows none.
 */
public class MessageDialogFragment extends DialogFragment {

    /**
     * newInstance stores the texts under these keys and onCreateDialog reads them back, so both
     * sides must use the same constants.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";

    public static MessageDialogFragment newInstance(String title, String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(android.R.string.ok, null);
        String title = getArguments().getString(TITLE);
        // TextUtils.isEmpty is true for null as well as for a zero-length string, so either kind
        // of title leaves the dialog without a title bar.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}

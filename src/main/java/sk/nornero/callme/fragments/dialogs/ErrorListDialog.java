/*
 * Shows several error messages in one alert. newInstance stores the strings in the arguments.
 * onCreateDialog passes each string through Strings.fix, puts them one per line under an error
 * title, and adds an OK button that dismisses the dialog.
 */
package sk.nornero.callme.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import sk.nornero.callme.R;
import sk.nornero.callme.utils.Strings;

public class ErrorListDialog extends DialogFragment {

    private static final String BUNDLE_LIST = "ErrorListDialog.BUNDLE_LIST";

    public static ErrorListDialog newInstance(String[] list) {
        ErrorListDialog dialog = new ErrorListDialog();

        Bundle b = new Bundle();
        b.putStringArray(BUNDLE_LIST, list);
        dialog.setArguments(b);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder builder = new StringBuilder();
        // Every entry gets a newline after it, the last one included, so two messages produce two
        // lines and a trailing line break. Without arguments the message is empty.
        if (getArguments() != null) {
            for (String s : getArguments().getStringArray(BUNDLE_LIST)) {
                builder.append(Strings.fix(s)).append("\n");
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error)
                .setMessage(builder.toString())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}

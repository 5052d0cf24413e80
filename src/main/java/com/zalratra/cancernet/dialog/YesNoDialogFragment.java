/*
 * Shows a two-button confirmation dialog whose icon, title, message and button labels come from
 * the argument bundle keys iconId, title, message, yesButtonText and noButtonText. newInstance
 * attaches an empty bundle, so the caller fills those keys before the dialog is created; absent
 * strings read as null and an absent icon as 0. Each button calls the matching listener method
 * when one is set.
 */
package com.zalratra.cancernet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class YesNoDialogFragment extends DialogFragment {

    YesNoDialogFragmentListener listener;

    public static YesNoDialogFragment newInstance(Context context) {
        YesNoDialogFragment fragment = new YesNoDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the listener field across a configuration change, since the
        // listener is not stored in the arguments.
        setRetainInstance(true); // for the screen rotation
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss listener stops the retained dialog's teardown during rotation from
        // reaching onDismiss, which would remove the fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int iconId = getArguments().getInt("iconId");
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String yesButtonText = getArguments().getString("yesButtonText");
        String noButtonText = getArguments().getString("noButtonText");

        // The dialog is built on the fragment's own host, so after a rotation it uses the new
        // activity.
        return new AlertDialog.Builder(requireActivity())
                .setIcon(iconId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesButtonText,
                        (dialog, whichButton) -> { if (listener != null) listener.onPositiveActionSelected(); })
                .setNegativeButton(noButtonText,
                        (dialog, whichButton) -> { if (listener != null) listener.onNegativeActionSelected(); })
                .create();
    }

    public void setYesNoDialogFragmentListener(YesNoDialogFragmentListener listener) {
        this.listener = listener;
    }
}

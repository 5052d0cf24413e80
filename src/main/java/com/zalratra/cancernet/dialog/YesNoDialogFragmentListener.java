/*
 * Receives which of the yes/no dialog's two buttons was pressed.
 */
package com.zalratra.cancernet.dialog;

public interface YesNoDialogFragmentListener {
    void onPositiveActionSelected();
    void onNegativeActionSelected();
}

/*
 * Receives the permission dialog's confirm, with whether its list was empty, and its close.
 */
package app.dialog;

public interface PermissionDialogListener {
    void onConfirm(boolean isEmpty);

    void onDismiss();
}

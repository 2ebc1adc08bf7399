/*
 * Handles cancellation of the update dialog. For a forced update, the dialog is dismissed and the
 * app's services are stopped through AppHelper; otherwise nothing extra happens.
 */
package unnamed;

import android.content.DialogInterface;

class VersionCheckCancelListener implements DialogInterface.OnCancelListener {
    final VersionCheckTask task;
    private final boolean dismissOnCancel;

    VersionCheckCancelListener(VersionCheckTask checkTask, boolean force_update) {
        task = checkTask;
        dismissOnCancel = force_update;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if(dismissOnCancel){
            dialogInterface.dismiss();
            AppHelper.stopAppServices(task.activity);
        }
    }
}

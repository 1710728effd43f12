// Stand-in for Play Core, the app store's in-app updates, which can't be had here: the store has no
// update unless a test says it has one; a started update flow is only recorded.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {

    private static boolean updateAvailable;
    private boolean immediateFlowStarted;

    /** For tests only: whether the store offers a newer version. */
    public static void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(updateAvailable ? UpdateAvailability.UPDATE_AVAILABLE
                : UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        immediateFlowStarted |= type == AppUpdateType.IMMEDIATE;
        return true;
    }

    public boolean isImmediateFlowVisible() {
        return immediateFlowStarted;
    }
}

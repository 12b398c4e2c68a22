/*
 * Turns user-present and screen-off broadcasts into a true or false interactive flag set on its
 * ScreenMonitor, ignoring every other action.
 */
package app.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {
    final ScreenMonitor owner;

    ScreenStateReceiver(ScreenMonitor sm) {
        owner = sm;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean screenInteractive;
        // User-present arrives after the keyguard is dismissed, so the flag turns true on unlock
        // rather than when the screen merely lights.
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            screenInteractive = true;
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenInteractive = false;
        } else {
            return;
        }
        ScreenMonitor.setScreenInteractive(owner, screenInteractive);
    }
}

/*
 * Tracks whether the screen is in use: start subscribes to user-present and screen-off broadcasts,
 * and isScreenInteractive reads the flag those broadcasts set.
 */
package app.request;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ScreenMonitor {
    private boolean screenInteractive = true;

    // Registers a ScreenStateReceiver on the application context, which keeps the flag current.
    public final void start(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // Screen-on is not in the filter, so the flag stays false from screen-off until the user
        // unlocks.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.getApplicationContext().registerReceiver(new ScreenStateReceiver(this), filter);
    }

    public final boolean isScreenInteractive() {
        return screenInteractive;
    }

    static void setScreenInteractive(ScreenMonitor monitor, boolean screenInteractive) {
        monitor.screenInteractive = screenInteractive;
    }
}

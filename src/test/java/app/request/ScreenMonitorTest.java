/*
 * Sends real broadcasts through the Robolectric application to a started monitor and reads the
 * flag after each.
 */
package app.request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenMonitorTest {
    final Application app = RuntimeEnvironment.getApplication();

    boolean after(ScreenMonitor monitor, String action) {
        app.sendBroadcast(new Intent(action));
        // Registered receivers run on the main looper, so it is idled to deliver the broadcast
        // before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        return monitor.isScreenInteractive();
    }

    @Test
    public void followsTheScreenOnceStarted() {
        ScreenMonitor monitor = new ScreenMonitor();
        monitor.start(app);
        assertFalse(after(monitor, Intent.ACTION_SCREEN_OFF));
        // Screen-on alone leaves the flag false; only user-present sets it back.
        assertFalse(after(monitor, Intent.ACTION_SCREEN_ON));
        assertTrue(after(monitor, Intent.ACTION_USER_PRESENT));
    }
}

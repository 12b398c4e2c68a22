/*
 * Checks GetRequest under Robolectric: a parsed response reaches the yf0 future as the same ja
 * object, and its body is logged at verbose only once that level is on for df0's tag. An error
 * sent to the error listener fails the future.
 */
package app.request;

import static org.junit.Assert.*;

import android.util.Log;

import com.google.android.gms.internal.ads.df0;
import com.google.android.gms.internal.ads.ja;
import com.google.android.gms.internal.ads.ua;
import com.google.android.gms.internal.ads.yf0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class GetRequestTest {
    static final String URL = "https://ads.example/creative";

    // Runs the request as the ads SDK's queue does: l parses the response, s delivers the result.
    static Object run(ja response) throws Exception {
        yf0 listener = new yf0();
        GetRequest request = new GetRequest(URL, null, listener);
        request.s(request.l(response).result);
        // s has already run, so get returns what it delivered; if s never completed the future,
        // get would block.
        return listener.get();
    }

    static boolean bodyLogged() {
        // Only verbose entries count, because df0 writes request and status lines at debug and
        // only bodies at verbose.
        return ShadowLog.getLogsForTag(df0.TAG).stream().anyMatch(log -> log.type == Log.VERBOSE);
    }

    @Test
    public void deliversTheResponseAndLogsItsBodyOnlyWhenEnabled() throws Exception {
        ja response = new ja(200, "body".getBytes(StandardCharsets.UTF_8), Collections.emptyMap());
        assertSame(response, run(response));
        assertFalse(bodyLogged());

        // Turns on the level that df0.k checks, so the second run must log the body.
        ShadowLog.setLoggable(df0.TAG, Log.VERBOSE);
        assertSame(response, run(response));
        assertTrue(bodyLogged());
    }

    @Test
    public void anErrorFailsTheResult() throws Exception {
        yf0 listener = new yf0();
        GetRequest request = new GetRequest(URL, null, listener);
        ua error = new ua("timeout");
        request.errorListener.a(error);
        try {
            listener.get();
            fail();
        } catch (ExecutionException e) {
            assertSame(error, e.getCause());
        }
    }
}

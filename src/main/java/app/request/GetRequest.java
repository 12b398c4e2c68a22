/*
 * Logs a URL with the method name GET when built, then on delivery logs the response's c and a
 * fields, optionally its body, and hands the response to the listener; the adapter passed to the
 * superclass forwards its own callback to that same listener.
 */
package app.request;

import com.google.android.gms.internal.ads.df0;
import com.google.android.gms.internal.ads.ib;
import com.google.android.gms.internal.ads.ja;
import com.google.android.gms.internal.ads.na;
import com.google.android.gms.internal.ads.ra;
import com.google.android.gms.internal.ads.yf0;

import java.util.Map;

public final class GetRequest extends na {
    private final df0 requestLog;
    private final yf0 listener;

    public GetRequest(String url, Map headers, yf0 listener) {
        super(0, url, new ResponseListenerAdapter(listener));
        this.listener = listener;
        this.requestLog = new df0(null);
        this.requestLog.d(url, "GET", null, null);
    }

    @Override
    protected final ra l(ja response) {
        return ra.b(response, ib.b(response));
    }

    @Override
    protected final void s(Object o) {
        ja response = (ja) o;
        // Logging runs before listener.c, so it is already done even if the listener throws.
        this.requestLog.f(response.c, response.a);
        // The body is only passed on when df0 reports it is enabled
        if (df0.k() && response.b != null) {
            requestLog.h(response.b);
        }
        listener.c(response);
    }
}

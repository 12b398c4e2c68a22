/*
 * Adapts the pa callback to a yf0 listener by forwarding each a(ua) call, with its argument
 * unchanged, to the listener's e method.
 */
package app.request;

import com.google.android.gms.internal.ads.pa;
import com.google.android.gms.internal.ads.ua;
import com.google.android.gms.internal.ads.yf0;

final class ResponseListenerAdapter implements pa {
    final yf0 delegate;

    ResponseListenerAdapter(yf0 listener) {
        delegate = listener;
    }

    @Override
    public final void a(ua response) {
        delegate.e(response);
    }
}

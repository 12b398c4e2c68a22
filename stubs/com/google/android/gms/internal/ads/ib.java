// Stand-in for the ads SDK's cache-header parser: the cache entry of a response is its body and
// headers.
package com.google.android.gms.internal.ads;

import java.util.Map;

public final class ib {
    public final byte[] data;
    public final Map headers;

    private ib(byte[] data, Map headers) {
        this.data = data;
        this.headers = headers;
    }

    public static ib b(ja response) {
        return new ib(response.b, response.c);
    }
}

// Stand-in for the ads SDK's network response: status, body and headers.
package com.google.android.gms.internal.ads;

import java.util.Map;

public final class ja {
    public final int a;
    public final byte[] b;
    public final Map c;

    public ja(int status, byte[] body, Map headers) {
        a = status;
        b = body;
        c = headers;
    }
}

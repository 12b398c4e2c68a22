// Stand-in for the ads SDK's request log: it logs requests and response statuses through
// android.util.Log, and response bodies only while verbose logging is on for its tag.
package com.google.android.gms.internal.ads;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class df0 {
    public static final String TAG = "AdRequestLog";
    private final String prefix;

    public df0(String name) {
        prefix = name == null ? "" : name + ": ";
    }

    // Whether response bodies are logged.
    public static boolean k() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    public void d(String url, String method, Map headers, byte[] body) {
        Log.d(TAG, prefix + method + " " + url + " " + headers
                + (body == null ? "" : " " + body.length + " bytes"));
    }

    public void f(Map headers, int status) {
        Log.d(TAG, prefix + "status " + status + " " + headers);
    }

    public void h(byte[] body) {
        Log.v(TAG, prefix + new String(body, StandardCharsets.UTF_8));
    }
}

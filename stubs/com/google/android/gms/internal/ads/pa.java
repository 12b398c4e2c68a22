// Stand-in for the ads SDK's request error listener.
package com.google.android.gms.internal.ads;

public interface pa {
    void a(ua error);
}

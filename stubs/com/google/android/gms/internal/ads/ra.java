// Stand-in for the ads SDK's parsed response: a result and its cache entry.
package com.google.android.gms.internal.ads;

public final class ra {
    public final Object result;
    public final Object cacheEntry;

    private ra(Object result, Object cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
    }

    public static ra b(Object result, Object cacheEntry) {
        return new ra(result, cacheEntry);
    }
}

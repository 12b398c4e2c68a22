// Stand-in for the ads SDK's future result of a request: c completes it, e fails it.
package com.google.android.gms.internal.ads;

import java.util.concurrent.CompletableFuture;

public class yf0 extends CompletableFuture<Object> {
    public boolean c(Object result) {
        return complete(result);
    }

    public boolean e(Throwable error) {
        return completeExceptionally(error);
    }
}

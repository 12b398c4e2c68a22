// Stand-in for the ads SDK's request base class, which no registry serves. The SDK's request
// queue, the host's part, calls l with the network response and then s with the parsed result,
// or hands an error to the error listener.
package com.google.android.gms.internal.ads;

public abstract class na {
    public final int method;
    public final String url;
    public final pa errorListener;

    public na(int method, String url, pa errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    // Parses a network response.
    protected abstract ra l(ja response);

    // Delivers the parsed result.
    protected abstract void s(Object result);
}

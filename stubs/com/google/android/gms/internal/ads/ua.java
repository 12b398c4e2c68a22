// Stand-in for the ads SDK's request error.
package com.google.android.gms.internal.ads;

public class ua extends Exception {
    public ua(String message) {
        super(message);
    }
}

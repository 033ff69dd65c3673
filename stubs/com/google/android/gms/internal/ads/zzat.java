// Stand-in for Play services' media parser error (a parser exception); the ads SDK is not rebuilt here.
package com.google.android.gms.internal.ads;

import java.io.IOException;

public final class zzat extends IOException {
    private zzat(String message) {
        super(message);
    }

    /** The error a parser throws for malformed input. */
    public static zzat b(String message) {
        return new zzat(message);
    }
}

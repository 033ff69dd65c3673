// Stand-in for the ads SDK's error for a module that could not be loaded; the ads SDK is not rebuilt here.
package com.google.android.gms.ads.internal.util.client;

public final class zzr extends RuntimeException {
    public zzr(Throwable cause) {
        super(cause);
    }
}

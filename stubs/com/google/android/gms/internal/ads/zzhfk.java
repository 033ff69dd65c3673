// Stand-in for Play services' unchecked execution exception; the ads SDK is not rebuilt here.
package com.google.android.gms.internal.ads;

public final class zzhfk extends RuntimeException {
    public zzhfk(Throwable cause) {
        super(cause);
    }
}

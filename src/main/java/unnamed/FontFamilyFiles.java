/*
 * Stores, unchanged, the settings for fetching a font family from a provider: the main and
 * fallback requests, the fetch strategy, a timeout and a system font family name. It fetches
 * nothing and checks nothing, and every field is final.
 */
package unnamed;

/** A font family fetched from a font provider, with an optional fallback query. */
public final class FontFamilyFiles extends FontFamily {
    public final FontCertificateSet request;
    public final FontCertificateSet fallbackRequest;
    public final int fetchStrategy;
    public final int timeoutMs;
    public final String systemFontFamilyName;

    public FontFamilyFiles(FontCertificateSet request, FontCertificateSet fallbackRequest, int fetchStrategy, int timeoutMs, String systemFontFamilyName) {
        this.request = request;
        this.fallbackRequest = fallbackRequest;
        this.fetchStrategy = fetchStrategy;
        this.timeoutMs = timeoutMs;
        this.systemFontFamilyName = systemFontFamilyName;
    }
}

package unnamed;

import mobi.koni.appstofiretv.R;

/** The attributes AppUtils.parseFontFamily reads, in the order of its indexes. */
public final class FontAttributes {
    public static final int[] familyAttrs = R.styleable.FontFamily;
    public static final int[] fontAttrs = R.styleable.FontFamilyFont;

    private FontAttributes() {
    }
}

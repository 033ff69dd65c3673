package unnamed;

/** The NIST elliptic curves; AppUtils.getCurveSpec maps them by ordinal. */
public enum CurveType {
    NIST_P256,
    NIST_P384,
    NIST_P521
}

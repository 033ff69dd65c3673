package unnamed;

/** The NIST elliptic curves that AppUtils.getCurveSpec maps to their parameters. */
public enum CurveType {
    NIST_P256,
    NIST_P384,
    NIST_P521
}

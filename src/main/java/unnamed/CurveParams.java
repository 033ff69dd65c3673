/*
 * Builds the parameter specs of three NIST curves once, when the class loads, by initializing the
 * platform's "EC" AlgorithmParameters with each standard curve name and reading back an
 * ECParameterSpec.
 */
package unnamed;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/** The parameters of the NIST P-256, P-384 and P-521 curves. */
public final class CurveParams {
    public static final ECParameterSpec p256 = named("secp256r1");
    public static final ECParameterSpec p384 = named("secp384r1");
    public static final ECParameterSpec p521 = named("secp521r1");

    private CurveParams() {
    }

    private static ECParameterSpec named(String name) {
        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec(name));
            return parameters.getParameterSpec(ECParameterSpec.class);
        } catch (GeneralSecurityException e) {
            // If the provider lacks EC or the curve, class initialization fails instead of leaving
            // a field null.
            throw new IllegalStateException(e);
        }
    }
}

package unnamed;

import java.nio.ByteBuffer;

public final class SeiPayloadFilter {
    /** Country code 0xB5, provider code 0x0031, user identifier "GA94", user data type 3. */
    private static final byte[] ATSC_CAPTION_PREFIX = {(byte) 0xB5, 0x00, 0x31, 'G', 'A', '9', '4', 3};

    private SeiPayloadFilter() {
    }

    /** True for an ATSC A/53 closed caption payload between start and end. */
    public static boolean keepPayload(ByteBuffer buffer, int start, int end) {
        if (end - start < ATSC_CAPTION_PREFIX.length) {
            return false;
        }
        for (int i = 0; i < ATSC_CAPTION_PREFIX.length; i++) {
            if (buffer.get(start + i) != ATSC_CAPTION_PREFIX[i]) {
                return false;
            }
        }
        return true;
    }
}

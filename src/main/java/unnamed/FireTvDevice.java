package unnamed;

import java.util.Objects;

/**
 * A Fire TV found by discovery. Equal name and address make the same device.
 */
public final class FireTvDevice {
    public final String friendlyName;
    public final String address;

    public FireTvDevice(String friendlyName, String address) {
        this.friendlyName = friendlyName;
        this.address = address;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FireTvDevice && Objects.equals(friendlyName, ((FireTvDevice) other).friendlyName)
                && Objects.equals(address, ((FireTvDevice) other).address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(friendlyName, address);
    }

    /** The text of the device's list row. */
    @Override
    public String toString() {
        return friendlyName + " (" + address + ")";
    }
}

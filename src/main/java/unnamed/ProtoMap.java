package unnamed;

import java.util.LinkedHashMap;

/** A map that may be frozen; a frozen map refuses changes made through ensureMutable. */
public final class ProtoMap extends LinkedHashMap {
    public boolean mutable = true;

    public ProtoMap mutableCopy() {
        ProtoMap copy = new ProtoMap();
        copy.putAll(this);
        return copy;
    }

    public void ensureMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }
}

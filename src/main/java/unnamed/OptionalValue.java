package unnamed;

/** A value that may be absent; ABSENT stands for every missing value. */
public final class OptionalValue {
    public static final OptionalValue ABSENT = new OptionalValue(null);

    public final Object value;

    public OptionalValue(Object value) {
        this.value = value;
    }
}

// Stand-in for the Arrow library's Optional (com.fernandocejas.arrow.optional.Optional), written
// for this project: only the members called by the project.
package com.fernandocejas.arrow.optional;

/**
 * A value that may be absent.
 */
public final class Optional<T> {

    private final T mReference;

    private Optional(T reference) {
        mReference = reference;
    }

    public static <T> Optional<T> fromNullable(T nullableReference) {
        return new Optional<>(nullableReference);
    }

    /**
     * This Optional if it holds a value, else the second choice.
     */
    @SuppressWarnings("unchecked")
    public Optional<T> or(Optional<? extends T> secondChoice) {
        return mReference != null ? this : (Optional<T>) secondChoice;
    }

    /**
     * The value, or the default value when it is absent.
     */
    public T or(T defaultValue) {
        return mReference != null ? mReference : defaultValue;
    }
}

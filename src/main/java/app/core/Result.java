/*
 * Encodes results as a plain Object. A success is the value itself, and a failure is wrapped in
 * Failure. Callers tell them apart with instanceof Failure, as ResultKt.throwOnFailure does. Only
 * the static members are used here, and no Result instance is created.
 */
package app.core;

import java.io.Serializable;

import runtime.Checks;
import runtime.ConstructorMarker;

/**
 * Kotlin type simulation: Result<T>
 * <p>
 * 成功时直接保存值本身，失败时保存一个 {@link Failure}。
 */
public final class Result<T> implements Serializable {

    public static final Companion COMPANION = new Companion(null);

    /**
     * 成功的结果就是值本身，原样返回。
     */
    public static <T> Object success(Object value) {
        // The value is returned as is, without wrapping, and the type parameter plays no part.
        return value;
    }

    public static final class Failure implements Serializable {

        public final Throwable exception;

        public Failure(Throwable exception) {
            // The null check here lets hashCode call exception.hashCode without a null test.
            Checks.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        @Override
        public boolean equals(Object aObject) {
            // Two failures are equal when their exceptions match under Checks.areEqual.
            return aObject instanceof Failure && Checks.areEqual(exception, ((Failure) aObject).exception);
        }

        @Override
        public int hashCode() {
            return exception.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + exception + ")";
        }
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The marker only selects this constructor; COMPANION is built by passing null.
         */
        public Companion(ConstructorMarker marker) {
            this();
        }
    }
}

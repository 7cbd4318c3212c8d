package app.core;

/**
 * Kotlin type simulation: Pair<A, B>
 * <p>
 * Usage:     <pre class="prettyprint">
 * Pair&lt;A, B&gt; p = to(new A(), new B());
 * </pre>
 */
public final class TuplesKt {

/**
 * Shorthand for new Pair<>(first, second). Either value may be null.
 */
public static final <A, B> Pair<A, B> to(A first, B second) {
    return new Pair<>(first, second);
}
}

/*
 * Immutable holder of two values. It compares by both components and hashes as 31 times the first
 * component's hash plus the second's.
 */
package app.core;

import java.io.Serializable;

import runtime.Checks;

/**
 * 承载两个值的不可变二元组，toString 输出形如 (first, second)。
 */
public final class Pair<A, B> implements Serializable {
    private final A first;
    private final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
}

    public final A getFirst() {
      return first;
}

public final B getSecond() {
      return second;
}

    @Override
    public String toString() {
      return "(" + first + ", " + second + ")";
    }

  public final A component1() {
    return first;
}

  public final B component2() {
    return second;
}

@Override
    public boolean equals(Object o) {
    if (this == o) return true;
    // Because of erasure, any Pair can match, whatever its type arguments.
    if (!(o instanceof Pair)) return false;
    Pair<?, ?> pair = (Pair<?, ?>) o;
    // Both components must match under Checks.areEqual.
    if (!Checks.areEqual(first, pair.first)) return false;
    if (!Checks.areEqual(second, pair.second)) return false;
    return true;
}

@Override
    public int hashCode() {
    // A null component counts as 0. For example, hashes 2 and 5 give 2*31+5 = 67, and two null
    // components give 0.
    int result = (first == null ? 0 : first.hashCode()) * 31;
    result += (second == null ? 0 : second.hashCode());
    return result;
}
}

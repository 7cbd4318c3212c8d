/*
 * Holds a major.minor.patch version, with each part range-checked, and packs the three parts into
 * one int. Ordering, equality and hashing all use that packed number, while toString prints the
 * parts. DEFAULT is taken from CurrentVersion.get() once, when the class initializes.
 */
package app.core;

import ranges.IntSpan;
import runtime.Checks;
import runtime.ConstructorMarker;

/**
 * 版本管理类。这个类封装了主版本号、次版本号和补丁版本号的概念，
 * 提供了方便的方法来比较版本号。
 */
public final class Version implements Comparable<Version> {

    public static final Companion COMPANION = new Companion(null);

  public static final Version DEFAULT = CurrentVersion.get();

    private final int major;
    private final int minor;
    private final int patch;
    private final int packed;

    public Version(int major, int minor, int patch) {
      this.major = major;
      this.minor = minor;
      this.patch = patch;

        /**
         * 压缩版本号，用一个数字记录版本号
         * 主要是为了后续方便比较版本先后顺序
         */
        this.packed = encode(major, minor, patch);
    }

    private int encode(int major, int minor, int patch) {
        // Each part must lie within IntSpan(0, 255). Otherwise the constructor throws
        // IllegalArgumentException, naming all three values.
        boolean valid = new IntSpan(0, 255).contains(major) && new IntSpan(0, 255).contains(minor) && new IntSpan(0, 255).contains(patch);
        if (!valid) {
            throw new IllegalArgumentException("Version components are out of range: " + major + "." + minor + "." + patch);
    }

    /**
         * 使用移位操作来编码版本号，
         * 其中主版本号占 16位 到 23位，
         * 次版本号占 8位 到 15位，
         * 补丁版本号占 0位 到 7位
         */
        return (major << 16) + (minor << 8) + patch;
}

  @Override
    public int compareTo(Version other) {
      Checks.checkNotNullParameter(other, "other");
        // The packed values fit in 24 bits, so the difference cannot overflow. For example, 1.2.0
        // against 1.10.0 gives 66048 - 68096 = -2048, which orders 1.2.0 first.
        return packed - other.packed;
}

  @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      Version version = o instanceof Version ? (Version) o : null;
      if (version == null) return false;
      // Equal packed values mean all three parts are equal.
      return packed == version.packed;
    }

    @Override
    public int hashCode() {
      return packed;
}

    @Override
    public String toString() {
      return major + "." + minor + "." + patch;
}

    public static final class Companion {
        private Companion() {}

        public Companion(ConstructorMarker marker) {
            this();
        }
    }

}

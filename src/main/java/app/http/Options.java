package app.http;

import java.security.MessageDigest;

import util.OptionsArrayMap;

/**
 * A map of {@link Option}s to their values.
 * <p>
 * 相当于一个配置类
 * 通过此类可以获取配置的对应参数值，并把所有参数写入摘要
 */
public final class Options implements CacheKey {
  /**
   * Only options passed to set or putAll are stored here. Options that are never set fall back to
   * their defaults.
   */
  private final androidx.collection.SimpleArrayMap<Option<?>, Object> values = new OptionsArrayMap<>();

  /**
   * The unchecked cast holds, because set only stores a value under an Option of the same T.
   */
  private static <T> void updateOption(
      Option<T> option, Object value, MessageDigest messageDigest) {
    option.update((T) value, messageDigest);
}

  /**
   * Only explicitly stored options feed the digest. An option left at its default adds nothing.
   */
  @Override
  public void updateDigest(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      Option<?> key = values.keyAt(i);
      Object value = values.valueAt(i);
      updateOption(key, value, messageDigest);
    }
}

  /**
   * Returns the current value set for the given {@link Option} or its default if none was set.
   *
   * @param option The option to get the value for.
   */
  public <T> T get(Option<T> option) {
    //noinspection unchecked
    return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
}

  /**
   * Adds all of the Options in other to this set of Options.
   *
   * @see #set(Option,Object)
   */
  public void putAll(Options other) {
    values.putAll(other.values);
  }

  /**
   * Sets the given value for the given {@link Option} overwriting any previous value.
   *
   * @see #putAll(Options)
   * @param <T> The type of data needed to update the key.
   */
  public <T> Options set(Option<T> option, T value) {
    values.put(option, value);
    return this;
    }

  /**
   * Equality and hashCode depend only on the stored entries, which keeps equal option sets usable
   * as the same cache key.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
}

  @Override
  public int hashCode() {
    return values.hashCode();
}

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
}
}

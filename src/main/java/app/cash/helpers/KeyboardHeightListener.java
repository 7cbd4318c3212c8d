/*
 * Callback receiving a keyboard height in pixels and the current orientation.
 */
package app.cash.helpers;

public interface KeyboardHeightListener {
  void onKeyboardHeightChanged(int height, int orientation);
}

/*
 * Measures the on-screen keyboard height with an invisible popup and reports it, with the
 * orientation, to a KeyboardHeightListener. The popup is zero pixels wide, full height and resized
 * by the keyboard. After every layout pass, updateKeyboardHeight compares the display height with
 * the bottom of the popup's visible frame. Callers set a listener, call show once the activity's
 * content view is attached to a window, and call closePopup to stop reporting.
 */
package app.cash.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.util.Utility;

public class KeyboardHeightPopup extends PopupWindow {
  private KeyboardHeightListener listener;
  private View anchorView;
  private View popupView;
  private Activity activity;
  private int landscapeKeyboardHeight;
  private int portraitKeyboardHeight;

  public KeyboardHeightPopup(Activity activity) {
    super(activity);
    this.activity = activity;
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
    popupView = inflater.inflate(R.layout.keyboardheight_popupwindow, null, false);
    setContentView(popupView);
    // Adjust-resize makes the popup's visible frame shrink when the keyboard opens, which is what
    // the measurement reads.
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    anchorView = activity.findViewById(android.R.id.content);
    // Zero width keeps the popup from covering the content, while full height lets its frame reach
    // the screen bottom.
    setWidth(0);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
        .OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        if (popupView != null) {
          updateKeyboardHeight();
        }
      }
    });
  }

  private int getOrientation() {
    return activity.getResources().getConfiguration().orientation;
  }

  private void updateKeyboardHeight() {
    Point screenSize = new Point();
    Display display = activity.getWindowManager().getDefaultDisplay();
    Rect rect = new Rect();
    display.getSize(screenSize);
    popupView.getWindowVisibleDisplayFrame(rect);
    int finalHeight = 0;
    int virtual_key_height = Utility.getHasVirtualKeyHeight(activity);
    int orientation = getOrientation();
    // E.g. a display height of 2000 and a frame bottom of 1200 give 800; 0 means no keyboard and
    // is reported unadjusted.
    finalHeight = (screenSize.y - rect.bottom);
    if (finalHeight == 0) {
      notifyListener(0, orientation);
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      // Without virtual keys, the margin_36 dimension is taken off the measured height.
      if (virtual_key_height == 0) {
        finalHeight -= activity.getResources().getDimensionPixelSize(com.unity3d.player.R.dimen.margin_36);
      }
      portraitKeyboardHeight = finalHeight;
      notifyListener(portraitKeyboardHeight, orientation);
    } else {
      if (virtual_key_height == 0) {
        finalHeight -= activity.getResources().getDimensionPixelSize(com.unity3d.player.R.dimen.margin_36);
      }
      landscapeKeyboardHeight = finalHeight;
      notifyListener(landscapeKeyboardHeight, orientation);
    }
  }

  private void notifyListener(int keyboardHeight, int orientation) {
    if (listener != null) {
      listener.onKeyboardHeightChanged(keyboardHeight, orientation);
    }
  }

  public void closePopup() {
    // Clearing the listener first stops reports from layout passes during and after dismissal.
    listener = null;
    dismiss();
  }

  public void setListener(KeyboardHeightListener listener) {
    this.listener = listener;
  }

  public void show() {
    // showAtLocation needs the anchor's window token, so showing is skipped until the content view
    // is attached, and repeated calls do nothing while the popup is showing.
    if (!isShowing() && anchorView.getWindowToken() != null) {
      setBackgroundDrawable(new ColorDrawable(0));
      showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
    }
  }
}

/*
 * Builds an AppDialog with positive and negative buttons, a content view and a maximum height in
 * one chained call; the int button arguments are passed straight to AppDialog.
 */
package app.cash.helpers;

import android.content.Context;
import android.view.View;

import dialogs.AppDialog;

public class DialogFactory {

    public static AppDialog createDialog(Context context,
                                      View view, int positiveText, View.OnClickListener positiveClick,
                                      int negativeText, View.OnClickListener negativeClick, int maxHeight) {
        return new AppDialog(context)
                .setPositiveButton(positiveText, positiveClick)
                .setNegativeButton(negativeText, negativeClick)
                .setView(view)
                .setMaxHeight(maxHeight);
    }
}

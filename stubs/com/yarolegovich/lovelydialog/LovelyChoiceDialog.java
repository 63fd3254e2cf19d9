// Stand-in for the lovely-dialog library's LovelyChoiceDialog, written for this project: a
// multi-choice list on the platform android.app.AlertDialog with a coloured title bar.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each label is String.valueOf of its item. Ticks go into the checked array that is handed to the
 * dialog. Only the positive button passes the ticked positions and items, in index order, to the
 * listener, so closing the dialog any other way reports nothing.
 */
public class LovelyChoiceDialog {

    public interface OnItemsSelectedListener<T> {
        void onItemsSelected(List<Integer> positions, List<T> items);
    }

    private final Context context;
    private int topColorRes;
    private int titleRes;
    private int iconRes;
    private int confirmTextRes = android.R.string.ok;
    private Object[] items = new Object[0];
    private boolean[] checked = new boolean[0];
    private OnItemsSelectedListener<Object> listener;

    public LovelyChoiceDialog(Context context, int themeResId) {
        // The theme is layered on the caller's one, so it can tint the check boxes while the
        // dialog keeps the caller's alert dialog look.
        this.context = themeResId != 0 ? new ContextThemeWrapper(context, themeResId) : context;
    }

    public LovelyChoiceDialog setTopColorRes(int colorRes) {
        this.topColorRes = colorRes;
        return this;
    }

    public LovelyChoiceDialog setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public LovelyChoiceDialog setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public LovelyChoiceDialog setInstanceStateHandler(int id, LovelySaveStateHandler handler) {
        // No state is saved across configuration changes in this stand-in.
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> LovelyChoiceDialog setItemsMultiChoice(T[] items, OnItemsSelectedListener<T> listener) {
        this.items = items;
        this.checked = new boolean[items.length];
        this.listener = (OnItemsSelectedListener<Object>) (OnItemsSelectedListener<?>) listener;
        return this;
    }

    public LovelyChoiceDialog setConfirmButtonText(int textRes) {
        this.confirmTextRes = textRes;
        return this;
    }

    @SuppressWarnings("deprecation")
    public AlertDialog show() {
        CharSequence[] labels = new CharSequence[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = String.valueOf(items[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCustomTitle(createTitleView())
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(confirmTextRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliverSelection();
                    }
                });

        AlertDialog dialog = builder.create();
        if (titleRes != 0) {
            // Keeps the title on the window as well as in the custom title view.
            dialog.setTitle(titleRes);
        }
        dialog.show();
        return dialog;
    }

    @SuppressWarnings("deprecation")
    private TextView createTitleView() {
        TextView title = new TextView(context);
        int padding = dp(16);
        title.setPadding(padding, padding, padding, padding);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        if (titleRes != 0) {
            title.setText(titleRes);
        }
        if (iconRes != 0) {
            title.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            title.setCompoundDrawablePadding(dp(12));
        }
        if (topColorRes != 0) {
            // The top colour fills the title bar; white text reads on it.
            title.setBackgroundColor(context.getResources().getColor(topColorRes));
            title.setTextColor(0xFFFFFFFF);
        }
        return title;
    }

    private void deliverSelection() {
        if (listener == null) {
            return;
        }
        List<Integer> positions = new ArrayList<Integer>();
        List<Object> chosen = new ArrayList<Object>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                positions.add(i);
                chosen.add(items[i]);
            }
        }
        listener.onItemsSelected(positions, chosen);
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}

/*
 * Holds the item list and a Dialog whose views builder() creates. builder() must run before
 * setCancelable, setCanceledOnTouchOutside or show(), which all use the dialog or the items
 * container it makes. show() rebuilds one row per item each time it is called, so items added
 * after a show() appear on the next one.
 */
package com.as.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.as.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sheet of choices at the bottom of the screen, with a cancel item under them. Built with
 * builder(), filled with addSheetItem() and opened with show(). A tapped item closes the sheet and
 * reports its 1-based position.
 */
public class ActionSheetDialog {

    /**
     * Each constant names a colour resource, which show() resolves for the row's text.
     */
    public enum SheetItemColor {
        Blue(R.color.web_sheet_blue_color);

        private final int colorRes;

        SheetItemColor(int colorRes) {
            this.colorRes = colorRes;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * One entry as it was added; a null listener means a tap only closes the sheet.
     */
    private static class SheetItem {
        final String text;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    private final Context context;
    /**
     * The order of addition decides both the row order and the number a tap reports.
     */
    private final List<SheetItem> items = new ArrayList<>();
    private Dialog dialog;
    private LinearLayout itemsLayout;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        // Inflated without a parent; the window's size is set below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.action_sheet_dialog, null);
        itemsLayout = (LinearLayout) view.findViewById(R.id.sheet_items);
        view.findViewById(R.id.sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel row only closes the sheet; no item listener hears about it.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context);
        // Has to come before setContentView, since a window's features are fixed once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // Docks the window to the bottom edge at full width and only as tall as its content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        items.add(new SheetItem(text, color, listener));
        return this;
    }

    public void show() {
        // Clearing first keeps rows from doubling when show() is called again on the same sheet.
        itemsLayout.removeAllViews();
        // Rows are 48dp tall: at density 2.0 that is 96 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            final SheetItem item = items.get(i);
            // Positions start at 1: the first item added reports 1, the second 2.
            final int which = i + 1;
            TextView tv = new TextView(context);
            tv.setText(item.text);
            tv.setTextSize(17);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(context.getResources().getColor(item.color.colorRes));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the listener runs.
                    dialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(which);
                    }
                }
            });
            itemsLayout.addView(tv, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        }
        dialog.show();
    }
}

/*
 * A popup menu with one row per PopupMenuItem. Tapping a row closes the window and then passes
 * that item to OnItemClickListener. The overridden dismiss calls the optional PopWindowsDismiss
 * callback before closing, so row taps, touches on the content root and outside touches all notify
 * it. A null or empty list makes the constructor dismiss and return before any content view is
 * set.
 */
package com.as.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.as.app.R;
import com.as.app.config.PopupMenuItem;

import java.util.List;

public class RightTopPopupWindow extends PopupWindow {

    private View mMenuView;
    private PopWindowsDismiss popWindowsDismiss;

    public RightTopPopupWindow(Context context, List<PopupMenuItem> itemList, final OnItemClickListener itemsOnClick, PopWindowsDismiss popWindowsDismiss) {
        super(context);
        this.popWindowsDismiss = popWindowsDismiss;
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent; setContentView later makes it the window's content.
        mMenuView = inflater.inflate(R.layout.right_top_alert_dialog, null);

        LinearLayout linearLayout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);

        if (itemList == null || itemList.size() == 0) {
            dismiss();
            return;
        }

        for(final PopupMenuItem item : itemList) {
            View view = inflater.inflate(R.layout.item_popup_menu, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_menu);
            tv.setText(item.getTitle());
            linearLayout.addView(view);
            View dLine = view.findViewById(R.id.divider_line);
            // Rows before the last get a divider, so three items show two dividers.
            if (itemList.indexOf(item) < itemList.size()-1) {
                dLine.setVisibility(View.VISIBLE);
            } else {
                dLine.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window closes before the item is handed to the listener.
                    dismiss();
                    itemsOnClick.onItemClick(item);
                }
            });

        }

        this.setContentView(mMenuView);

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focus lets the window receive the back key along with the background set below.
        this.setFocusable(true);
        
        // A non-null background lets the window close on outside touches and the back key.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Gets touches that no row consumes. On ACTION_UP above the list's height it closes, e.g.
        // height 300 and y 120 closes while y 350 does not. Returning true consumes every such
        // touch.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout).getHeight();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(PopupMenuItem item);
    }

    public interface PopWindowsDismiss {
        void dismiss();
    }

    /**
     * The callback runs before the window closes; TitleBar passes null for it, so there it is
     * skipped.
     */
    @Override
    public void dismiss() {
        if (popWindowsDismiss != null) {
            popWindowsDismiss.dismiss();
        }
        super.dismiss();
    }
}

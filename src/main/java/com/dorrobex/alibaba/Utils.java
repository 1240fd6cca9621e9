package com.dorrobex.alibaba;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the SDK screens the module customizes.
 */
public class Utils {
    /**
     * Paints the status bar in color (Android 5.0 and later; earlier versions cannot colour it).
     */
    public static void setWindowStatusBarColor(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * The title bar of the module's layout zhaofei_custom_conversation_title_bar, in the colours
     * from initYWIMKit. Its back button finishes the fragment's activity.
     */
    public static View createTitleBar(final Fragment fragment, Context context, LayoutInflater inflater, String title) {
        int viewSourceId = UZResourcesIDFinder.getResLayoutID("zhaofei_custom_conversation_title_bar");
        // The throwaway parent lets the layout's root parameters resolve without attaching the
        // view; the caller places the returned view.
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(viewSourceId, new RelativeLayout(context), false);
        relativeLayout.setBackgroundColor(OpenIMContants.titleBackground);
        TextView titleView = (TextView) relativeLayout.findViewById(UZResourcesIDFinder.getResIdID("title_text"));
        titleView.setText(title);
        titleView.setTextColor(OpenIMContants.titleColor);
        TextView backButton = (TextView) relativeLayout.findViewById(UZResourcesIDFinder.getResIdID("title_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity leads to onDestroy, which reports "close" to the script.
                fragment.getActivity().finish();
            }
        });
        return relativeLayout;
    }

    /**
     * Reports "close" to the script that opened the screen. true ends the script callback after
     * this last event.
     */
    public static void reportClose(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("evenType", "close");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }
}

// Stands in for the script-app host's module base class (com.uzmap.pkg.uzcore.uzmodule.UZModule):
// the host builds one module per script view and calls its public jsmethod_<name>(UZModuleContext)
// methods when a script calls module.<name>(args, callback).
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    /** A param of a feature in the app's config.xml, or null when it is not there. */
    public String getFeatureValue(String feature, String param) {
        return webView.getAppInfo().getFeatureValue(feature, param);
    }

    /** Starts a screen from the script view's screen (as a new task when that is no activity). */
    public void startActivity(Intent intent) {
        Context context = webView.getContext();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

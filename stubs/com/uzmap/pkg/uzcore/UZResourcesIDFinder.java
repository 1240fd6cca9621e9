// Stands in for the script-app host's resource lookup (com.uzmap.pkg.uzcore.UZResourcesIDFinder):
// modules ship without an R class of their own and find their layouts and view ids by name in the
// host app's resources. 0 when the app has no such resource.
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.uzapp.UZApplication;

public class UZResourcesIDFinder {
    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    private static int find(String name, String type) {
        Context app = UZApplication.instance();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}

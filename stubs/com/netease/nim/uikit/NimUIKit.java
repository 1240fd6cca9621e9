// Stands in for the NetEase IM UI kit's entry point (com.netease.nim.uikit.NimUIKit): keeps the
// app's context and its contact provider, and opens the plain chat screen.
package com.netease.nim.uikit;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nim.uikit.session.P2PMessageActivity;

public class NimUIKit {
    private static Context context;
    private static ContactProvider contactProvider;

    public static void init(Context appContext, ContactProvider provider) {
        context = appContext.getApplicationContext();
        contactProvider = provider;
    }

    public static Context getContext() {
        return context;
    }

    public static ContactProvider getContactProvider() {
        return contactProvider;
    }

    public static void startP2PSession(Context context, String account) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(P2PMessageActivity.EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }
}

// Stands in for the NetEase IM UI kit's friend list (com.netease.nim.uikit.contact.ContactsFragment):
// a plain list of the contact provider's friends; a tap opens the chat.
package com.netease.nim.uikit.contact;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nim.uikit.NimUIKit;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends ListFragment {
    private final List<String> accounts = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("暂无好友");
        reload(true);
    }

    /** Reads the friends and their names again (this kit keeps no user-info cache to refresh). */
    public void reload(boolean reloadUserInfo) {
        if (getActivity() == null) return;
        ContactProvider provider = NimUIKit.getContactProvider();
        accounts.clear();
        List<String> names = new ArrayList<>();
        if (provider != null) {
            accounts.addAll(provider.getUserInfoOfMyFriends());
            for (String account : accounts) names.add(provider.getUserDisplayName(account));
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        NimUIKit.startP2PSession(getActivity(), accounts.get(position));
    }
}

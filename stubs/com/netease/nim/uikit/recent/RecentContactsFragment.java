// Stands in for the NetEase IM UI kit's recent chats (com.netease.nim.uikit.recent.RecentContactsFragment):
// a plain list of the logged-in account's chats with the last message and the unread count, read
// again on each resume and incoming message; a tap opens the chat.
package com.netease.nim.uikit.recent;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsFragment extends ListFragment {
    private List<RecentContact> contacts = new ArrayList<>();
    private final Observer<List<IMMessage>> incoming = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> event) {
            refresh();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("暂无会话");
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, true);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, false);
    }

    private void refresh() {
        if (getActivity() == null) return;
        contacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        ContactProvider provider = NimUIKit.getContactProvider();
        List<String> rows = new ArrayList<>();
        for (RecentContact c : contacts) {
            String name = provider != null ? provider.getUserDisplayName(c.getContactId()) : c.getContactId();
            rows.add(name + (c.getUnreadCount() > 0 ? " (" + c.getUnreadCount() + ")" : "") + "\n" + c.getContent());
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Every row opens a one-to-one chat. The kit's own list also holds team chats and opens
        // them as team sessions, but this stub's message store has only one-to-one chats.
        NimUIKit.startP2PSession(getActivity(), contacts.get(position).getContactId());
    }
}

// Stands in for the NetEase IM UI kit's one-to-one chat screen: a plain screen with the in-memory
// chat between the logged-in account and EXTRA_ACCOUNT (opening it reads the partner's messages)
// and a text field to send more.
package com.netease.nim.uikit.session;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class P2PMessageActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";
    private String partner;
    private ListView listView;
    private final Observer<List<IMMessage>> incoming = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> event) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        partner = getIntent().getStringExtra(EXTRA_ACCOUNT);
        setTitle(NimUIKit.getContactProvider() != null
                ? NimUIKit.getContactProvider().getUserDisplayName(partner) : partner);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        final EditText input = new EditText(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        bar.addView(send);
        root.addView(bar);
        setContentView(root);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text)) return;
                String me = NIMClient.getService(AuthService.class).getAccount();
                // The SDK builds a text message from the partner and session type and fills in the
                // sender itself. This stub's IMMessage takes the sender, so the logged-in account
                // is looked up here.
                if (me == null) {
                    Toast.makeText(P2PMessageActivity.this, "未登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                NIMClient.getService(MsgService.class).sendMessage(new IMMessage(me, partner, text));
                input.setText("");
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, true);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, false);
    }

    private void refresh() {
        MsgService service = NIMClient.getService(MsgService.class);
        // The SDK's clearUnreadCount also takes a session type. This stub takes only the partner.
        service.clearUnreadCount(partner);
        List<String> rows = new ArrayList<>();
        for (IMMessage m : service.queryMessageListBlock(partner)) {
            rows.add(m.getFromAccount() + ": " + m.getContent());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}

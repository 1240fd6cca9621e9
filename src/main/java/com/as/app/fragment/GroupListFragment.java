package com.as.app.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.as.app.AsApp;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * The "群组" tab of RecentContactsListActivity: the logged-in IM account's teams with their member
 * counts, read again on each resume (so a team created from the screen's results shows up).
 */
public class GroupListFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("暂无群组");
    }

    @Override
    public void onResume() {
        super.onResume();
        List<String> rows = new ArrayList<>();
        if (AsApp.getInstance().isInitIMComponent()) {
            for (Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
                rows.add(team.getName() + " (" + team.getMemberCount() + "人)");
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}

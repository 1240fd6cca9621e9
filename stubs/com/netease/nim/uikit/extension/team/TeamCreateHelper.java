// Stands in for the NetEase IM UI kit's team creation (com.netease.nim.uikit.extension.team.TeamCreateHelper):
// creates the team in the in-memory team service, named after its members, and tells the outcome.
package com.netease.nim.uikit.extension.team;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

public class TeamCreateHelper {
    /** The team has no chat screen in this kit, so isNeedBack (stay, or open the team chat) has no other screen to choose. */
    public static void createNormalTeam(Context context, ArrayList<String> members, boolean isNeedBack,
                                        RequestCallback<Team> callback) {
        create(context, Team.Type.Normal, members, callback);
    }

    public static void createAdvancedTeam(Context context, ArrayList<String> members) {
        create(context, Team.Type.Advanced, members, null);
    }

    private static void create(Context context, Team.Type type, List<String> members, RequestCallback<Team> callback) {
        if (members == null) members = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String account : members) {
            names.add(NimUIKit.getContactProvider() != null
                    ? NimUIKit.getContactProvider().getUserDisplayName(account) : account);
        }
        String name = type == Team.Type.Advanced ? "高级群" : TextUtils.join("、", names);
        Team team = NIMClient.getService(TeamService.class).createTeam(name, type, members);
        Toast.makeText(context, team != null ? "创建群成功" : "创建群失败", Toast.LENGTH_SHORT).show();
        if (callback != null) {
            if (team != null) callback.onSuccess(team);
            else callback.onFailed(-1);
        }
    }
}

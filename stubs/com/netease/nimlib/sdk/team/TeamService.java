// Stands in for the NetEase IM SDK's team service (com.netease.nimlib.sdk.team.TeamService): teams
// in memory. The creator is a member; a normal team's members join at once, an advanced team's
// are sent an invitation (a system message).
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamService {
    private final List<Team> teams = new ArrayList<>();

    /** Null when no account is logged in. */
    public synchronized Team createTeam(String name, Team.Type type, List<String> members) {
        String me = NIMClient.getService(AuthService.class).getAccount();
        if (me == null) return null;
        List<String> joined = new ArrayList<>(Collections.singletonList(me));
        if (type == Team.Type.Normal) joined.addAll(members);
        Team team = new Team(name, joined);
        teams.add(team);
        if (type == Team.Type.Advanced) {
            for (String account : members) {
                if (!account.equals(me))
                    NIMClient.getService(SystemMessageService.class).addSystemMessage(account, me + " 邀请你加入 " + name);
            }
        }
        return team;
    }

    /** The logged-in account's teams. */
    public synchronized List<Team> queryTeamListBlock() {
        String me = NIMClient.getService(AuthService.class).getAccount();
        List<Team> list = new ArrayList<>();
        for (Team team : teams) {
            if (team.isMember(me)) list.add(team);
        }
        return list;
    }
}

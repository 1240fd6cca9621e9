// Stands in for the NetEase IM SDK's team (com.netease.nimlib.sdk.team.model.Team).
package com.netease.nimlib.sdk.team.model;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The SDK's Team is an interface filled by the server. This stub is a class built from a name and
 * members.
 */
public class Team {
    public enum Type { Normal, Advanced }

    private final String name;
    private final Set<String> members;

    public Team(String name, Collection<String> members) {
        this.name = name;
        this.members = new LinkedHashSet<>(members);
    }

    public String getName() {
        return name;
    }

    public int getMemberCount() {
        return members.size();
    }

    public boolean isMember(String account) {
        return members.contains(account);
    }
}

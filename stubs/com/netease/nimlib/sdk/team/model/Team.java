// Stands in for the NetEase IM SDK's team (com.netease.nimlib.sdk.team.model.Team).
package com.netease.nimlib.sdk.team.model;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class Team {
    public enum Type { Normal, Advanced }

    private final String id;
    private final String name;
    private final Type type;
    private final Set<String> members;

    public Team(String id, String name, Type type, Collection<String> members) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.members = new LinkedHashSet<>(members);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public int getMemberCount() {
        return members.size();
    }

    public boolean isMember(String account) {
        return members.contains(account);
    }
}

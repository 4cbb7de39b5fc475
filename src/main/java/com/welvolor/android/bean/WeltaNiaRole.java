/*
 * Carries one game role from WeltaNiaApi.onUpRole. That call stores it in SdkSettings as the
 * current role before the channel reports it, and the same object comes back in onUpRoleFinished.
 * BRUISocket also reads the stored role when it builds a new chat. Level, power and VIP level are
 * free-form strings, so numbers keep whatever format the game sends.
 */
package com.welvolor.android.bean;

/**
 * The game role reported by onUpRole. Setters return this so calls can be chained.
 */
public class WeltaNiaRole {
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String rolePower;
    private String vipLevel;
    private String serverId;
    private String serverName;
    /**
     * Defaults to unknown rather than null, so getRoleEvent is non-null unless setRoleEvent is
     * given null.
     */
    private Event roleEvent = Event.unknown;

    public String getRoleId() {
        return roleId;
    }

    public WeltaNiaRole setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public WeltaNiaRole setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public WeltaNiaRole setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getRolePower() {
        return rolePower;
    }

    public WeltaNiaRole setRolePower(String rolePower) {
        this.rolePower = rolePower;
        return this;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public WeltaNiaRole setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public WeltaNiaRole setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public WeltaNiaRole setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public Event getRoleEvent() {
        return roleEvent;
    }

    public WeltaNiaRole setRoleEvent(Event roleEvent) {
        this.roleEvent = roleEvent;
        return this;
    }

    /**
     * The lower-case constant names are what name() returns, for example levelUp.
     */
    public enum Event {
        unknown, online, create, levelUp, toParty, offline, other
    }
}

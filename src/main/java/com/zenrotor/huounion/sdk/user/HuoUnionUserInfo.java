/*
 * Carries one role event for IUser.submitRoleEvent: server, role identity, level and vip, plus two
 * second-resolution timestamps. Only setEvent fills those timestamps, so the event should be set
 * at the moment it happens.
 */
package com.zenrotor.huounion.sdk.user;

/**
 * A role event. event "2" (create) stamps the create time and "3" (upgrade) the level-up time,
 * in seconds.
 */
public class HuoUnionUserInfo {
    private String event;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int roleVip;
    /**
     * Both times start at 0, and only the matching event fills one. A create event leaves
     * levelup_time at 0, and an upgrade leaves create_time at 0.
     */
    private long create_time;
    private long levelup_time;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
        // Putting the constant first means a null event does not throw. Values other than "2" and
        // "3" touch neither time. Each call stamps again, so setting "3" twice keeps the second
        // time, for example 1700000000123 ms / 1000 = 1700000000.
        if ("2".equals(event)) {
            create_time = System.currentTimeMillis() / 1000;
        } else if ("3".equals(event)) {
            levelup_time = System.currentTimeMillis() / 1000;
        }
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleVip(int roleVip) {
        this.roleVip = roleVip;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getLevelup_time() {
        return levelup_time;
    }
}

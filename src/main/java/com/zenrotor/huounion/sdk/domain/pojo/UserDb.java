/*
 * Immutable record of one stored account: member id, user name, password and platform, all fixed
 * at construction.
 */
package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * A logged-in account as UserDbManager stores it.
 */
public class UserDb {
    private final String memId;
    private final String userName;
    private final String password;
    private final String platform;

    /**
     * Values are kept as given; none is checked for null or empty.
     */
    public UserDb(String memId, String userName, String password, String platform) {
        this.memId = memId;
        this.userName = userName;
        this.password = password;
        this.platform = platform;
    }

    public String getMemId() {
        return memId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getPlatform() {
        return platform;
    }
}

/*
 * Holds the app's version and user state in one shared instance. initData reads appVersion,
 * baseVersion and preBaseVersion from the incoming base data, then strips those keys and passes
 * the rest to the base config's refresh. cacheData later writes username and baseVersion back and
 * asks APPConfig to persist. The check methods compare the held values against what the base
 * config currently records. initData must run before getPatch, which reads baseData.
 */
package com.sh.data;

import com.sh.common.JSONConfig;
import com.sh.config.APPConfig;
import com.sh.msg.MessageManager;

public class APPData {
    private static final APPData instance = new APPData();

    public static APPData getInstance() {
        return instance;
    }

    private String baseVersion;
    private String preBaseVersion;
    private String gameNeedVersion;
    /**
     * -1 marks "not received"; checkNeedNewAPP ignores any value of zero or below.
     */
    private int    remoteAppVersion = -1;
    private String username;
    private JSONConfig baseData;
    private int    cfgNum = 0;
    public void cacheData() {
        JSONConfig jsonConfig = APPConfig.getInstance().getBaseConfig();
        jsonConfig.add(APPConfig.APPConfigKey.username.Value(),username);
        jsonConfig.add(APPConfig.APPConfigKey.baseVersion.Value(),baseVersion);
        jsonConfig.refresh(baseData);
        APPConfig.getInstance().cacheData();
    }

    public boolean checkBaseVersionOK() {
        JSONConfig jsonConfig = APPConfig.getInstance().getBaseConfig();
        // The comparison ignores case, and a null baseVersion (before initData or setBaseVersion)
        // gives false.
        return baseVersion != null && baseVersion.equalsIgnoreCase(jsonConfig.getString(APPConfig.APPConfigKey.baseVersion.Value()));
    }

    public boolean checkNeedNewAPP() {
        // Any mismatch counts, not only a newer remote value: remote 3 against cached 4 returns
        // true, just as 5 against 4 does.
        if(remoteAppVersion > 0) {
            JSONConfig jsonConfig = APPConfig.getInstance().getBaseConfig();
            if (remoteAppVersion != jsonConfig.getInt(APPConfig.APPConfigKey.appVersion.Value())) {
                return true;
            }
        }
        return false;
    }

    public String getBaseVersion() {
        return baseVersion;
    }


    public int getCfgNum() {
        // A zero or negative stored count falls back to 4, so callers always get a positive
        // number.
        return cfgNum <= 0 ? 4: cfgNum;
    }

    public String getGameNeedVersion() {
        return gameNeedVersion;
    }

    public boolean getPatch() {
        // A patch key in the received base data wins, and the cached base config is only the
        // fallback.
        if(baseData.has(APPConfig.APPConfigKey.patch.Value())) {
            return  baseData.getBoolean(APPConfig.APPConfigKey.patch.Value());
        }
        return APPConfig.getInstance().getBaseConfig().getBoolean(APPConfig.APPConfigKey.patch.Value());
    }

    public String getPreBaseVersion() {
        return preBaseVersion;
    }

    public String getUsername() {
        return username;
    }

    public void initData(JSONConfig baseData) {
        JSONConfig cfgTemp = APPConfig.getInstance().getBaseConfig();
        // With no data given, a copy of the cached config is used (through a toString/parse round
        // trip) with an ip key added, so later removals do not touch cfgTemp itself.
        if (baseData == null) {
            baseData = JSONConfig.parse(cfgTemp.toString());
            baseData.add(APPConfig.APPConfigKey.ip.toString(), "127.0.0.1");
        }
        this.baseData = baseData;
        remoteAppVersion = baseData.getInt(APPConfig.APPConfigKey.appVersion.Value());
        baseVersion = this.baseData.getString(APPConfig.APPConfigKey.baseVersion.Value());
        preBaseVersion = this.baseData.getString(APPConfig.APPConfigKey.preBaseVersion.Value());
        // The version keys are removed after being read, so the refresh below does not carry them
        // into the base config.
        this.baseData.remove(APPConfig.APPConfigKey.appVersion.Value());
        this.baseData.remove(APPConfig.APPConfigKey.baseVersion.Value());
        this.baseData.remove(APPConfig.APPConfigKey.preBaseVersion.Value());
        cfgNum = cfgTemp.getInt(APPConfig.APPConfigKey.cfgNum.Value());
        // A username already set through setUsername is kept, and the cached value only fills an
        // empty one.
        if(username == null) {
            if (cfgTemp.has(APPConfig.APPConfigKey.username.Value())) {
                username = cfgTemp.getString(APPConfig.APPConfigKey.username.Value());
            }
        }
        cfgTemp.refresh(this.baseData);
    }

    public void setBaseVersion(String baseVersion) {
        this.baseVersion = baseVersion;
    }
    public void setGameNeedVersion(String gameNeedVersion) {
        this.gameNeedVersion = gameNeedVersion;
    }
    public void setUsername(String username) {
        this.username = username;
        // Tells the script side through the "ResGetUserName2" message. It stores the name in the
        // base config, which is persisted only when cacheData runs.
        MessageManager.getInstance().sendMsg("ResGetUserName2", username);
        APPConfig.getInstance().getBaseConfig().add(APPConfig.APPConfigKey.username.Value(),this.username);
    }
}

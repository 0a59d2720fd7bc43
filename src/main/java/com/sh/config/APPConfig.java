/*
 * Holds the app's on-device game configuration as a singleton. init works out the local game
 * directories from the external files directory and the game URL. On first run it seeds those
 * directories from the packaged assets, then loads the config file into baseConfig. After that,
 * reload merges the file over the in-memory copy, and updateVersion and updateBaseVersion change
 * only the in-memory copy. cacheData writes it back to the file. init must run before any other
 * method, because the directory fields start as null.
 */
package com.sh.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.sh.common.FileTool;
import com.sh.common.JSONConfig;
import com.sh.common.RegexTool;

import java.io.File;

public class APPConfig {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String GAME_ID = "guhuozai";
    private static final APPConfig instance = new APPConfig();
    private JSONConfig baseConfig;
    private String gameDir;
    private String gameParentDir;
    private String docDir;

    /**
     * Copies the config asset into the game parent directory. Each game data file is then copied
     * twice, into gameDir and into the baseVersion directory beside it. The number of configN.json
     * files comes from configNum.json after RegexTool processing, and Integer.parseInt throws
     * NumberFormatException if the result is not a plain integer.
     */
    private void copyApp2GameDir(AssetManager assetManager) {
        String baseVersionDir;
        String gameDir = getGameDir();

        JSONConfig.parse(FileTool.readAsset(assetManager, "config"));
        baseVersionDir = gameParentDir + "/baseVersion";
        FileTool.copyAsset("config", gameParentDir, assetManager);
        String cfgNumStr = FileTool.readAsset(assetManager, "game/cfgdata/configNum.json");
        cfgNumStr = RegexTool.get(cfgNumStr, "[^0-9]+");
        int cfgCounter = Integer.parseInt(cfgNumStr);
        for (int i = 0; i < cfgCounter; i++) {
            FileTool.copyAsset("game/cfgdata/config" + i + ".json", gameDir, assetManager);
            FileTool.copyAsset("game/cfgdata/config" + i + ".json", baseVersionDir, assetManager);
        }
        FileTool.copyAsset("game/cfgdata/map.dat", gameDir, assetManager);
        FileTool.copyAsset("game/cfgdata/map.dat", baseVersionDir, assetManager);
        FileTool.copyAsset("game/js/main.min.js", gameDir, assetManager);
        FileTool.copyAsset("game/js/main.min.js", baseVersionDir, assetManager);
        FileTool.copyAsset("game/resourceVersion.json", gameDir, assetManager);
        FileTool.copyAsset("game/resourceVersion.json", baseVersionDir, assetManager);
        FileTool.copyAsset("game/resource/default.res.json", gameDir, assetManager);
        FileTool.copyAsset("game/resource/default.res.json", baseVersionDir, assetManager);
        FileTool.copyAsset("game/resource/default.thm.json", gameDir, assetManager);
        FileTool.copyAsset("game/resource/default.thm.json", baseVersionDir, assetManager);
        FileTool.copyAsset("game/resource/defaultmobile.res.json", gameDir, assetManager);
        FileTool.copyAsset("game/resource/defaultmobile.res.json", baseVersionDir, assetManager);
    }

    public static APPConfig getInstance() {
        return instance;
    }

    /**
     * Writes the in-memory config, including any version updates, to the same file that reload
     * reads.
     */
    public void cacheData() {
        FileTool.writeFile(baseConfig.toString(), getGameParentDir() + "/config");
    }

    public JSONConfig getBaseConfig() {
        return baseConfig;
    }

    public String getBaseVersionDir() {
        return new File(getGameDir()).getParent() + "/baseVersion";
    }

    public String getFileDirByUrl(String url) {
        String fileDir = url.substring(0, url.lastIndexOf('/') + 1);
        return fileDir.replaceFirst("://", "/").replace(":", "#0A");
    }

    public String getGameDir() {
        return gameDir;
    }

    public String getGameParentDir() {
        return gameParentDir;
    }

    public String getGameUrl() {
        return "http://game.example/game/index.html";
    }

    public String getPreloadPath() {
        return docDir + "/guhuozai/preload/";
    }

    /**
     * The config file sits in gameDir's parent directory, so if it is missing this is treated as a
     * first run and the assets are copied before loading.
     */
    public void init(Context activity) {
        docDir = activity.getExternalFilesDir("game").getAbsolutePath();
        gameDir = getPreloadPath() + getFileDirByUrl(getGameUrl()) + "/";
        gameParentDir = new File(gameDir).getParent() + "/";
        File gameFile = new File(getGameDir());
        File configFile = new File(gameFile.getParent() + "/config");

        if (!configFile.exists()) {
            copyApp2GameDir(activity.getAssets());
        }

        reload();

    }

    /**
     * On first load the parsed file becomes baseConfig directly, so content that cannot be parsed
     * leaves it null. Later loads merge the file over the current config: file values win on
     * shared keys, and keys that exist only in memory are kept.
     */
    public void reload() {
        String configData = FileTool.readFile(getGameParentDir() + "/config");
        JSONConfig json = JSONConfig.parse(configData);
        if (this.baseConfig != null) {
            this.baseConfig = JSONConfig.reload(json, baseConfig);
        } else {
            this.baseConfig = json;
        }
    }

    public void updateBaseVersion(String baseVersion) {
        baseConfig.add(APPConfigKey.baseVersion.Value(), baseVersion);
    }

    public void updateVersion(String version) {
        baseConfig.add(APPConfigKey.version.Value(), version);
    }

    /**
     * Pairs each config key name with the Java class that JSONConfig uses to choose its typed add
     * and get paths.
     */
    public static enum APPConfigKey {
        username("username", String.class),
        version("version", String.class),
        debug("debug", Boolean.class),
        zipServer("zipServer", String.class),
        baseVersion("baseVersion", String.class),
        preBaseVersion("preBaseVersion", String.class),
        clientServer("clientServer", String.class),
        patch("patch", Boolean.class),
        platform("platform", Integer.class),
        qudao("qudao", String.class),
        channel("channel", String.class),
        ip("ip", String.class),
        logServer("logServer", String.class),
        appVersion("appVersion", Integer.class),
        screenleftMargin("screenleftMargin", Integer.class),
        screenBottomMargin("screenBottomMargin", Integer.class),
        screenTopMargin("screenTopMargin", Integer.class),
        screenrightMargin("screenrightMargin", Integer.class),
        cfgNum("cfgNum", Integer.class),
        deepFix("deepFix", Boolean.class),
        ssl("ssl", Boolean.class);

        private final String value;
        private final Class type;

        APPConfigKey(String value, Class type) {
            this.value = value;
            this.type = type;
        }

        public Class Type() {
            return type;
        }

        public String Value() {
            return value;
        }
    }
}

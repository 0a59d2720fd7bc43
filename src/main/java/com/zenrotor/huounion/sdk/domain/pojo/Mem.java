package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * A member as the channel reports it after its login.
 */
public class Mem {
    private String sdkMemId;
    private String sdkExt;

    public String getSdkMemId() {
        return sdkMemId;
    }

    public void setSdkMemId(String sdkMemId) {
        this.sdkMemId = sdkMemId;
    }

    public void setSdkExt(String sdkExt) {
        this.sdkExt = sdkExt;
    }
}

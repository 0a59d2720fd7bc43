/*
 * The union login's member id and token, which HuoUnionHelper.pay hands to the channel.
 */
package com.zenrotor.huounion.sdk.domain.pojo;

public class UserToken {
    public String cp_mem_id;
    public String cp_user_token;
}

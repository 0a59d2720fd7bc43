/*
 * Keeps only resultStatus from the raw result map; a null map gives a null status.
 */
package cn.valnonix.paysdk.servicebase.bean;

import java.util.Map;

/**
 * Alipay's answer to PayTask.payV2.
 */
public class PayResult {
    private final String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

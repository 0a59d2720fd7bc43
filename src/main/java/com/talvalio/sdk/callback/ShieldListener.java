package com.talvalio.sdk.callback;

/**
 * Handed to ShieldManager.checkString.
 */
public interface ShieldListener {
}

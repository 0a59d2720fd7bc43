/*
 * Static helpers: starting another app's activity only when one resolves the intent, building
 * URL-encoded request forms, and MD5 hex digests for order signatures.
 */
package cn.valnonix.paysdk.servicebase.tools;

import android.content.Context;
import android.content.Intent;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

public class Tools {
    /**
     * Starts intent when an installed app takes it.
     *
     * @return false when no app takes it
     */
    public static boolean startOuterIntent(Context context, Intent intent) {
        // Checking with resolveActivity first turns a missing app into false rather than an
        // ActivityNotFoundException from startActivity.
        if (!isHasThirdApp(context, intent)) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static boolean isHasThirdApp(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * "k=v&k=v" in the map's order, values URL-encoded as UTF-8; null values are left out.
     */
    public static String toForm(Map<String, Object> form) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : form.entrySet()) {
                // A skipped null also skips its separator, so no empty k= pair or doubled &
                // appears.
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys are not encoded. Values go through String.valueOf and then URLEncoder, so
                // 2.5f becomes 2.5 and a space becomes +.
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive and %032x pads with leading zeros, so the result
            // is always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for a mobile carrier's one-click login service (no carrier SDK is served). The app side
 * reads this device's own number from the SIM and gets a single-use access token for it; the
 * server side (backend.AuthApi, auth/one-click-login) resolves that token back to the number.
 */
package carrier;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CarrierAuth {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private CarrierAuth() {
    }

    /** A fresh access token for this device's number, or null when there is no SIM number to read. */
    public static String getAccessToken(Context ctx) {
        String number;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        if (digits.length() == 13 && digits.startsWith("86")) digits = digits.substring(2);
        if (digits.isEmpty()) return null;
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, digits);
        return token;
    }

    /** The number a token was issued for, consuming the token; null when unknown or already used. */
    public static String phoneForToken(String token) {
        return token == null ? null : TOKENS.remove(token);
    }
}

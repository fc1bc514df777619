/*
 * Keeps login state in one private SharedPreferences file named after the app package, reached
 * through a lazily created shared instance. saveUser and saveGuestUser write the state, and
 * clearPreference or saveUser with a null argument removes it. needLogin and isUserLogedIn decide
 * from what is stored. getUserProfile gives the request screens the uuid, the email and a token
 * hashed with MD5 before it is sent.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class TaxHeavenSharedPreferences {

    private static final String PREFERENCE_NAME = TaxHeavenApplication.class.getPackage().getName() + ".preference";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TaxHeavenSharedPreferences ourInstance = null;

    private SharedPreferences preferences;
    private Context context;

    /**
     * A null context leaves preferences null, and then every method returns false, true or null
     * without touching storage.
     */
    public TaxHeavenSharedPreferences(Context c) {
        context = c;
        if (c != null) {
            preferences = c.getSharedPreferences(PREFERENCE_NAME, 0);
        }
    }

    /**
     * Only the first caller's context is used. It is turned into the application context so the
     * instance does not keep an activity alive.
     */
    public static TaxHeavenSharedPreferences getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new TaxHeavenSharedPreferences(context != null ? context.getApplicationContext() : null);
        }
        return ourInstance;
    }

    /**
     * commit writes synchronously, unlike the apply calls used by the save methods.
     */
    public void clearPreference() {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.clear().commit();
            }
        }
    }

    /**
     * Stores only a timestamp. needLogin then returns false for two hours, while isUserLogedIn
     * stays false because no uuid is stored.
     */
    public boolean saveGuestUser() {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putLong("user_login_timestamp", System.currentTimeMillis());
                editor.apply();
                return true;
            }
        }
        return false;
    }

    public boolean saveUser(String uuid, String token, String email) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Any null argument signs the user out by removing all four keys, and this branch
                // still returns true.
                if (uuid == null || token == null || email == null) {
                    //clean
                    editor.remove("user_uuid");
                    editor.remove("user_access_token");
                    editor.remove("user_email");
                    editor.remove("user_login_timestamp");
                    editor.apply();
                    return true;
                }
                // All four values go into one editor and are applied together, so they are stored
                // as one write.
                editor.putString("user_access_token", token);
                editor.putString("user_uuid", uuid);
                editor.putString("user_email", email);
                editor.putLong("user_login_timestamp", System.currentTimeMillis());
                editor.apply();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null unless token, uuid and email are all stored. A guest therefore gets null.
     */
    public HashMap<String, String> getUserProfile() {
        if (preferences != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            String token = preferences.getString("user_access_token", null);
            String uuid = preferences.getString("user_uuid", null);
            String email = preferences.getString("user_email", null);
            if (token != null && uuid != null && email != null) {
                // The stored token and a fixed secret string are each hashed, the two hex strings
                // are joined, and the result is hashed again. Only this value leaves the class;
                // the raw token never does.
                hashMap.put("user_token", hashPassword(hashPassword(token) + hashPassword("YOUR_SERVER_SECRET")));
                hashMap.put("user_uuid", uuid);
                hashMap.put("user_email", email);
                return hashMap;
            }
        }
        return null;
    }

    /**
     * Hashes the platform-default bytes of the string and returns lowercase hex. BigInteger drops
     * leading zeros, so the result can be shorter than 32 digits.
     */
    public String hashPassword(String password) {
        String hashword = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(password.getBytes());
            hashword = new BigInteger(1, md5.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // ignore exception
        }
        return hashword;
    }

    /**
     * With no stored timestamp, it always returns true.
     */
    public boolean needLogin() {
        if (preferences != null) {
            long previousLogin = preferences.getLong("user_login_timestamp", Long.MIN_VALUE);
            if (previousLogin != Long.MIN_VALUE) {
                long sinceLastLogin = System.currentTimeMillis() - previousLogin;
                // 2 * 60 * 60 * 1000 is 7,200,000 ms. A login or guest entry less than two hours
                // old needs no login.
                if (sinceLastLogin < 2 * 60 * 60 * 1000) {
                    return false;
                }
                // Once the two-hour window is over, a stored access token still avoids the login;
                // a guest then returns true.
                String user = preferences.getString("user_access_token", null);
                if (user != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only the uuid is checked. The token and email are not checked, and getUserProfile needs all
     * three.
     */
    public boolean isUserLogedIn() {
        return (preferences != null && preferences.getString("user_uuid", null) != null);
    }

}

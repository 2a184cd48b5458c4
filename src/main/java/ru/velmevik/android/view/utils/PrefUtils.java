/*
 * Keeps login data, the password hash, name parts and a signature in the app's default shared
 * preferences, one key per value. Each getter returns an empty string when its key is unset. Every
 * setter commits synchronously with its own editor, and setUserInfo writes all three name parts in
 * one commit. getUserSignature builds a short name from the stored parts and falls back to the
 * saved signature when all parts are empty.
 */
package ru.velmevik.android.view.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import ru.velmevik.android.api.RJUserName;

public class PrefUtils {

    private static final String LOGIN = "login";

    private static final String PASSWORD = "password";

    private static final String PASSWORD_HASH = "password_hash";

    private static final String FIRST_NAME = "first_name";
    private static final String MIDDLE_NAME = "middle_name";
    private static final String LAST_NAME = "last_name";
    private static final String SIGNATURE = "signature";

    public static String getPasswordHash(Context ctx) {
        return getPrefs(ctx).getString(PASSWORD_HASH, "");
    }

    public static void savePasswordHash(Context ctx, String passwordHash) {
        Editor e = edit(ctx);
        e.putString(PASSWORD_HASH, passwordHash);
        // commit writes synchronously, so the value is stored before the method returns.
        e.commit();
    }

    public static void saveLogin(Context ctx, String login) {
        Editor e = edit(ctx);
        e.putString(LOGIN, login);
        e.commit();
    }

    public static String getLogin(Context ctx) {
        return getPrefs(ctx).getString(LOGIN, "");
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private static Editor edit(Context ctx) {
        return getPrefs(ctx).edit();
    }


    public static String getFirstName(Context context) {
        return getPrefs(context).getString(FIRST_NAME, "");
    }

    public static String getLastName(Context context) {
        return getPrefs(context).getString(LAST_NAME, "");
    }

    public static void setFirstName(Context ctx, String firstname) {
        Editor edit = edit(ctx);
        edit.putString(FIRST_NAME, firstname);
        edit.commit();
    }

    public static void setLastName(Context ctx, String lastname) {
        Editor edit = edit(ctx);
        edit.putString(LAST_NAME, lastname);
        edit.commit();
    }

    public static void setMiddleName(Context ctx, String middlename) {
        Editor edit = edit(ctx);
        edit.putString(MIDDLE_NAME, middlename);
        edit.commit();
    }

    public static String getMiddleName(Context context) {
        return getPrefs(context).getString(MIDDLE_NAME, "");
    }

    /**
     * One commit stores all three parts together. A null part removes its key, which then reads
     * back as empty.
     */
    public static void setUserInfo(Context ctx, RJUserName user) {
        Editor edit = edit(ctx);
        edit.putString(FIRST_NAME, user.getName());
        edit.putString(MIDDLE_NAME, user.getSecondName());
        edit.putString(LAST_NAME, user.getLastName());
        edit.commit();
    }

    /**
     * Initials are the first character of each non-empty first and middle name. For example, last
     * "Smith", first "John" and middle "Paul" give "Smith J. P.", and an empty last name with
     * first "John" gives " J." with a leading space. If all three parts are empty, the saved
     * signature is returned instead, or an empty string if none was saved.
     */
    public static String getUserSignature(Context context) {
        StringBuilder sb = new StringBuilder();
        String ln = getLastName(context);
        String fn = getFirstName(context);
        String mn = getMiddleName(context);
        if (ln.isEmpty() && fn.isEmpty() && mn.isEmpty()) {
            sb.append(getSignature(context));
        } else {
            sb.append(ln);
            if (!TextUtils.isEmpty(fn)) {
                sb.append(" ");
                sb.append(fn.charAt(0));
                sb.append(".");
            }
            if (!TextUtils.isEmpty(mn)) {
                sb.append(" ");
                sb.append(mn.charAt(0));
                sb.append(".");
            }
        }
        return sb.toString();
    }

    /**
     * Stored apart from the name parts; getUserSignature reads it only when no name part is set.
     */
    public static void saveSignature(Context ctx, String signature) {
        Editor e = edit(ctx);
        e.putString(SIGNATURE, signature);
        e.commit();
    }

    private static String getSignature(Context context) {
        return getPrefs(context).getString(SIGNATURE, "");
    }

}

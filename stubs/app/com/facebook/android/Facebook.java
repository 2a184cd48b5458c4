package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Plain stand-in for the Facebook SDK (a sign-in service, not served as a jar). authorize signs in
 * at once with a stand-in token; requests are answered here while the session is valid, with an
 * error object for a token that was never issued, and no network is used.
 */
public class Facebook {

    private static final long SESSION_MILLIS = 60L * 60L * 1000L;

    private static final Set<String> ISSUED = Collections.synchronizedSet(new HashSet<String>());

    private final String appId;

    private String accessToken;

    private long accessExpires;

    private int postCount;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /**
     * Signs in at once with no dialog or single sign-on and ignores activity, permissions and
     * code; the Bundle passed to onComplete is empty, whereas the SDK's holds access_token and
     * expires_in.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        accessToken = "standin-" + appId + "-" + UUID.randomUUID();
        accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
        ISSUED.add(accessToken);
        listener.onComplete(new Bundle());
    }

    /**
     * Does nothing, whereas the SDK finishes a single sign-on result here.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    /** "me" gives the signed-in user; a POST to "me/feed" gives the new post's id. */
    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws MalformedURLException, IOException {
        if (!isSessionValid()) {
            return "false";
        }
        if (!ISSUED.contains(accessToken)) {
            return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Invalid access token\"}}";
        }
        if ("me/feed".equals(graphPath) && "POST".equals(httpMethod) && parameters.getString("message") != null) {
            postCount++;
            return "{\"id\":\"me_" + postCount + "\"}";
        }
        if ("me".equals(graphPath)) {
            return "{\"id\":\"me\"}";
        }
        return "false";
    }

    public String logout(Context context) throws MalformedURLException, IOException {
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public static interface DialogListener {

        public void onComplete(Bundle values);

        public void onFacebookError(FacebookError e);

        public void onError(DialogError e);

        public void onCancel();
    }
}

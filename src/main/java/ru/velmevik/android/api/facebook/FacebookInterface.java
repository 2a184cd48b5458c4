/*
 * Wraps the Facebook Android SDK to post a text message to the user's wall and reports the outcome
 * through app-wide broadcasts. postOnWall stores the message, then getID either restores a saved
 * token from the default shared preferences and posts at once, or starts the SDK's authorize
 * dialog. In the second case the hosting activity must forward its onActivityResult here, so that
 * LoginDialogListener saves the new token and expiry and posts the stored message. Posting runs on
 * a new thread and ends by sending BROADCAST_TO_WALL_SENT or BROADCAST_TO_WALL_DIDNT_SEND.
 * clearCredentials resets the saved pair and logs out.
 */
package ru.velmevik.android.api.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import ru.velmevik.android.RJApp;

public class FacebookInterface {

    /**
     * Preference keys for the saved access token and its expiry; isSession treats an empty token
     * or an expiry of -1 as no saved session.
     */
    private static final String     FACEBOOK_TOKEN_NAME    = "facebook_access_token";
    private static final String     FACEBOOK_EXPIRES_NAME  = "facebook_access_expires";
    /**
     * The only permission asked for when authorize is called.
     */
    private static final String[]   PERMS                  = new String[] { "publish_stream" };

    public static final String      TAG                    = "FACEBOOK";

    public static final String      APP_ID                 = "YOUR_FACEBOOK_APP_ID";

    /**
     * Broadcast action sent only after a posting response passes every check in
     * postOnWallInternal.
     */
    public static final String BROADCAST_TO_WALL_SENT      = "ru.velmevik.android.broadcast.FB_TO_WALL_SENT";

    /**
     * Broadcast action sent on a rejected or failed post, on an exception while posting, and on
     * any login error or cancel.
     */
    public static final String BROADCAST_TO_WALL_DIDNT_SEND  = "ru.velmevik.android.broadcast.FB_TO_WALL_DIDNT_SENT";

    private Facebook               mFacebook;
    private AsyncFacebookRunner    mAsyncRunner;
    private SharedPreferences      sharedPrefs;
    private Activity                mActivity;
    private Context                 mContext;
    private int                     facebookAuthorizationActivityCode;
    /**
     * Message from the latest postOnWall call, kept so LoginDialogListener can post it once
     * authorization completes.
     */
    private String message;


    /**
     * The activity serves as the Context for broadcasts and logout and as the host of the
     * authorize dialog; the request code lets the activity recognise the login result it must pass
     * to onActivityResult.
     */
    public FacebookInterface(Activity activity, int facebookActivityCode) {
        mContext = activity;
        mActivity = activity;
        facebookAuthorizationActivityCode = facebookActivityCode;
        setConnection();

    }

    /**
     * With a valid saved session the post starts immediately; otherwise it starts only after login
     * completes in LoginDialogListener.
     */
    public void postOnWall(String message) {
        this.message = message;
        if (getID())
            this.postOnWallInternal(message);
    }

    /**
     * Must be called from the host activity's onActivityResult, or the SDK never finishes
     * authorization and LoginDialogListener never runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }



    private void setConnection() {
        mFacebook = new Facebook(APP_ID);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
    }

    /**
     * Returns true only for a valid saved session, after also firing an async "me" request whose
     * result is just logged; false means the authorize flow was started instead.
     */
    private boolean getID() {
        boolean sessionValid = false;
        if (isSession()) {
            Log.d(TAG, "sessionValid");
            mAsyncRunner.request("me", new IDRequestListener());
            sessionValid = true;
        } else {
            Log.d(TAG, "sessionNOTValid, relogin");
            mFacebook.authorize(mActivity, PERMS, facebookAuthorizationActivityCode,
                    new LoginDialogListener());

        }
        return sessionValid;
    }

    /**
     * Loads the saved token and expiry into mFacebook before asking the SDK whether the session is
     * valid, so a token stored by an earlier login is reused.
     */
    private boolean isSession() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(RJApp.getContext());
        String access_token = sharedPrefs.getString(FACEBOOK_TOKEN_NAME, "");
        Long expires = sharedPrefs.getLong(FACEBOOK_EXPIRES_NAME, -1);
        if (!TextUtils.isEmpty(access_token) && expires != -1) {
            mFacebook.setAccessToken(access_token);
            mFacebook.setAccessExpires(expires);
            return mFacebook.isSessionValid();
        } else {
            return false;
        }
    }

    // Authorization listener
    private class LoginDialogListener implements Facebook.DialogListener {
        /**
         * Copies the token and expiry the SDK now holds into the keys isSession reads, then posts
         * the pending message if there is one.
         */
        @Override
        public void onComplete(Bundle values) {
            Log.d(TAG, "LoginONComplete");

            String token = mFacebook.getAccessToken();
            long token_expires = mFacebook.getAccessExpires();

            Log.d(TAG, "AccessExpires: " + token_expires);

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(RJApp.getContext());
            // Expiry and token are committed as two separate writes.
            sharedPrefs.edit().putLong(FACEBOOK_EXPIRES_NAME, token_expires).commit();
            sharedPrefs.edit().putString(FACEBOOK_TOKEN_NAME, token).commit();

            mAsyncRunner.request("me", new IDRequestListener());
            if (message != null)
                postOnWallInternal(message);

        }

        @Override
        public void onFacebookError(FacebookError e) {
            Log.d(TAG, "FacebookError: " + e.getMessage());
            mContext.sendBroadcast(new Intent(BROADCAST_TO_WALL_DIDNT_SEND));
        }

        @Override
        public void onError(DialogError e) {
            Log.d(TAG, "Error: " + e.getMessage());
            mContext.sendBroadcast(new Intent(BROADCAST_TO_WALL_DIDNT_SEND));
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "OnCancel");
            mContext.sendBroadcast(new Intent(BROADCAST_TO_WALL_DIDNT_SEND));
        }
    }

    /**
     * Only logs the outcome of the "me" requests; nothing else reads the response.
     */
    private static class IDRequestListener implements AsyncFacebookRunner.RequestListener {
        @Override
        public void onComplete(String response, Object state) {
            Log.d(TAG, "IDRequestONComplete");
            Log.d(TAG, "Response: " + response.toString());


        }

        @Override
        public void onIOException(IOException e, Object state) {
            Log.d(TAG, "IOException: " + e.getMessage());
        }

        @Override
        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            Log.d(TAG, "FileNotFoundException: " + e.getMessage());
        }

        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
            Log.d(TAG, "MalformedURLException: " + e.getMessage());
        }

        @Override
        public void onFacebookError(FacebookError e, Object state) {
            Log.d(TAG, "FacebookError: " + e.getMessage());
        }
    }

    /**
     * Calls mFacebook directly on a new thread, not through mAsyncRunner, since the network may
     * not be used on the UI thread. A null, empty or "false" response, an error object, or any
     * exception (a reply that is no JSON object among them) counts as not sent; any other
     * response counts as sent.
     */
    private void postOnWallInternal(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mFacebook.request("me");
                    Bundle parameters = new Bundle();
                    parameters.putString("message", msg);
                    // A fixed description string is added to every post.
                    parameters.putString("description", "test test test");
                    String res = mFacebook.request("me/feed", parameters, "POST");
                    // The null, empty and "false" checks come first, so a JSONObject is only built
                    // from other text.
                    if (res == null || res.equals("") || res.equals("false") || new JSONObject(res).has("error"))
                        mContext.sendBroadcast(new Intent(BROADCAST_TO_WALL_DIDNT_SEND));
                    else {
                        mContext.sendBroadcast(new Intent(BROADCAST_TO_WALL_SENT));
                    }

                } catch (Exception e) {
                    mContext.sendBroadcast(new Intent(BROADCAST_TO_WALL_DIDNT_SEND));
                }
            }
        }).start();
    }

    /**
     * Resets the saved pair to the values isSession treats as absent, so the next postOnWall
     * starts authorization again; an IOException from logout is only printed.
     */
    public void clearCredentials() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(RJApp.getContext());
        sharedPrefs.edit().putLong(FACEBOOK_EXPIRES_NAME, -1).commit();
        sharedPrefs.edit().putString(FACEBOOK_TOKEN_NAME, "").commit();
        try {
            mFacebook.logout(mContext);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

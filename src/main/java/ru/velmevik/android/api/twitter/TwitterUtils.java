/*
 * Keeps the OAuth consumer keys used by every twitter4j client here, and posts a status with the
 * access token stored in shared preferences under OAUTH_TOKEN and OAUTH_TOKEN_SECRET.
 */
package ru.velmevik.android.api.twitter;

import android.content.SharedPreferences;
import android.text.TextUtils;

import twitter4j.Twitter;

/**
 * The stored access token, and posting a status with it. The consumer key and secret are
 * placeholders, like FacebookInterface.APP_ID.
 */
public class TwitterUtils {

	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * Preference keys under which PrepareRequestTokenActivity stores the access token and its
	 * secret.
	 */
	public static final String OAUTH_TOKEN = "oauth_token";
	public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";

	/**
	 * Both the token and its secret must be non-empty; clearCredentials writes empty strings.
	 */
	public static boolean isAuthenticated(SharedPreferences prefs) {
		return !TextUtils.isEmpty(prefs.getString(OAUTH_TOKEN, ""))
				&& !TextUtils.isEmpty(prefs.getString(OAUTH_TOKEN_SECRET, ""));
	}

	/**
	 * Posts msg as a status with the stored token; true when it was posted.
	 */
	public static boolean sendTweet(SharedPreferences prefs, String msg) throws Exception {
		// A new client is built on each call. A missing stored token reads as an empty string.
		// Errors from twitter4j propagate to the caller, and PrepareRequestTokenActivity turns
		// them into false.
		Twitter twitter = Twitter.newBuilder()
				.oAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET)
				.oAuthAccessToken(prefs.getString(OAUTH_TOKEN, ""), prefs.getString(OAUTH_TOKEN_SECRET, ""))
				.build();
		return twitter.v1().tweets().updateStatus(msg) != null;
	}
}

/*
 * Sends a tweet either at once on a background thread, when TwitterUtils reports stored
 * credentials, or by starting PrepareRequestTokenActivity with the message as an extra. The public
 * sendTweet stores the message, the default preferences and the caller's context in static fields,
 * which the background thread reads later. The outcome is reported only as one of two broadcasts.
 */
package ru.velmevik.android.api.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.velmevik.android.RJApp;

public class TwitterInterface {
	/**
	 * Переменные.
	 */
	private static String tweet;
	
	private static SharedPreferences prefs;
	
	private static Context cont;

	/**
	 * Action трансляции при удачной отправке твита.
	 */
	public static final String BROADCAST_TWEET_SENT = "ru.velmevik.android.broadcast.TWEET_SENT";
	/**
	 * Action трансляции при неудачной отправке твита.
	 */
	public static final String BROADCAST_TWEET_DIDNT_SEND = "ru.velmevik.android.broadcast.TWEET_DIDNT_SENT";

	/**
	 * Методы.
	 */

	/**
	 * Попытка отправки твита.
	 * 
	 * @param tweetToSend
	 * @param context
	 */
	public static void sendTweet(String tweetToSend, Context context) {
		tweet =  tweetToSend;
		prefs = PreferenceManager.getDefaultSharedPreferences(RJApp.getContext());
		cont = context;
		// The path depends only on TwitterUtils.isAuthenticated, checked against the default
		// preferences.
		if (TwitterUtils.isAuthenticated(prefs)) {
			sendTweet();
		} else {
			Intent intent = new Intent(context, PrepareRequestTokenActivity.class);
	        // The message is passed to the authorization activity as the "tweet_msg" extra.
	        intent.putExtra("tweet_msg", getTweetMsg());
			context.startActivity(intent);
		}
	}

	public static void clearCredentials() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RJApp.getContext());
	
		SharedPreferences.Editor editor = prefs.edit();
		// The token pair is overwritten with empty strings, not removed.
		editor.putString("oauth_token", "");
		editor.putString("oauth_token_secret", "");
		editor.commit();
	}
	
	/**
	 * Вспомогательные методы.
	 */
	private static String getTweetMsg() {
		return tweet;
	}
	
	private static void sendTweet() {
		// The thread reads prefs, tweet and cont when it runs, not when it is created.
		Thread t = new Thread() {
			public void run() {
				try {
					boolean res = TwitterUtils.sendTweet(prefs, getTweetMsg());
					// A true result broadcasts TWEET_SENT; a false result or any exception
					// broadcasts DIDNT_SEND.
					Intent intent = new Intent(res ? BROADCAST_TWEET_SENT : BROADCAST_TWEET_DIDNT_SEND);
					cont.sendBroadcast(intent);
				} catch (Exception e) {
					Intent intent = new Intent(BROADCAST_TWEET_DIDNT_SEND);
					cont.sendBroadcast(intent);
				}
			}
		};
		t.start();
	}

}

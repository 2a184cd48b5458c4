/*
 * Posts a message to a VKontakte wall, either directly when a token is stored or by starting
 * VKontakteRequestTokenActivity with the message, and any captcha answer, as extras. The public
 * methods put the message, the default preferences and the caller's context into static fields,
 * which the background thread reads when it runs. The integer from VKontakteUtils picks the
 * outcome: 0 broadcasts success, a negative value broadcasts failure, 2 broadcasts a captcha
 * request carrying the sid and image, and any other value reopens authorization. A captcha retry
 * goes through sendToWallWithCaptcha with the sid from that broadcast and the user's answer.
 */
package ru.velmevik.android.api.vkontakte;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.velmevik.android.RJApp;

public class VKontakteInterface {
	/**
	 * Переменные.
	 */
	private static String message;
	
	private static SharedPreferences prefs;
	
	private static Context cont;

	/**
	 * Action трансляции при удачной отправке поста на стену.
	 */
	public static final String BROADCAST_TO_WALL_SENT = "ru.velmevik.android.broadcast.VK_TO_WALL_SENT";
	/**
	 * Action трансляции при неудачной отправке поста на стену.
	 */
	public static final String BROADCAST_TO_WALL_DIDNT_SEND = "ru.velmevik.android.broadcast.VK_TO_WALL_DIDNT_SENT";
	/**
	 * Action трансляции при требовании ввода капчи.
	 */
	public static final String BROADCAST_CAPTCHA_REQUIRED = "ru.velmevik.android.broadcast.VK_CAPTCHA_REQUIRED";
	/**
	 * Параметры.
	 */
	public static final String VKONTAKTE_OAUTH_TOKEN = "vkontakte_token";
	/**
	 * The literal "captcha_sid" and "captcha_key" extras below equal these values, which is how
	 * the token activity finds them under these constants.
	 */
	public static final String CAPTCHA_SID = "captcha_sid";
	public static final String CAPTCHA_KEY = "captcha_key";
	public static final String CAPTCHA_IMG = "captcha_img";
	
	/**
	 * Методы.
	 */

	/**
	 * Попытка отправки поста на стену.
	 * 
	 * @param messageToSend
	 * @param context
	 */
	public static void sendToWall(String messageToSend, Context context) {
		message =  messageToSend;
		prefs = PreferenceManager.getDefaultSharedPreferences(RJApp.getContext());
		cont = context;
		if (VKontakteUtils.isAuthenticated(prefs)) {
			sendToWall();
		} else {
			Intent intent = new Intent(context, VKontakteRequestTokenActivity.class);
	        // "to_wall_msg" is the key the token activity reads to get the message it posts once
	        // it has a token.
	        intent.putExtra("to_wall_msg", getMessage());
			context.startActivity(intent);
		}
	}

	/**
	 * Попытка отправки поста на стену с введённой капчей.
	 * 
	 * @param messageToSend
	 * @param context
	 */
	public static void sendToWallWithCaptcha(String messageToSend, Context context, String captchaSid, String captchaKey) {
		message =  messageToSend;
		prefs = PreferenceManager.getDefaultSharedPreferences(RJApp.getContext());
		cont = context;
		if (VKontakteUtils.isAuthenticated(prefs)) {
			sendToWall(captchaSid, captchaKey);
		} else {
			Intent intent = new Intent(context, VKontakteRequestTokenActivity.class);
	        intent.putExtra("to_wall_msg", getMessage());
	        // The activity uses the captcha pair only when both values are non-empty; otherwise it
	        // posts without them.
	        intent.putExtra("captcha_sid", captchaSid);
	        intent.putExtra("captcha_key", captchaKey);
			context.startActivity(intent);
		}
	}

	public static void clearCredentials() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RJApp.getContext());
	
		SharedPreferences.Editor editor = prefs.edit();
		// An empty token makes VKontakteUtils.isAuthenticated return false, because it treats an
		// empty string as no token.
		editor.putString(VKONTAKTE_OAUTH_TOKEN, "");
		editor.commit();
	}
	
	/**
	 * Вспомогательные методы.
	 */
	private static String getMessage() {
		return message;
	}
	
	private static void sendToWall() {
		Thread t = new Thread() {
			public void run() {
				try {
					int res = VKontakteUtils.sendToWall(prefs, getMessage());
					// The codes come from VKontakteUtils: 0 means no error, 1 means API error 5, 2
					// means API error 14 (captcha), and -1 means any other API error or a failed
					// request.
					if (res==0) {
						Intent intent = new Intent(BROADCAST_TO_WALL_SENT);
						cont.sendBroadcast(intent);
					} else if (res<0) {
						Intent intent = new Intent(BROADCAST_TO_WALL_DIDNT_SEND);
						cont.sendBroadcast(intent);
					} else if (res==2) {
						Intent intent = new Intent(BROADCAST_CAPTCHA_REQUIRED);
						// The sid and image are static fields in VKontakteUtils, which the request
						// that returned 2 has just set.
						intent.putExtra(VKontakteInterface.CAPTCHA_SID, VKontakteUtils.getCaptchaSid());
						intent.putExtra(VKontakteInterface.CAPTCHA_IMG, VKontakteUtils.getCaptchaImg());
						cont.sendBroadcast(intent);
					} else {
						// The only other value VKontakteUtils returns is 1, for error 5, and that
						// reopens authorization with the same message.
						Intent intent = new Intent(cont, VKontakteRequestTokenActivity.class);
				        intent.putExtra("to_wall_msg", getMessage());
						cont.startActivity(intent);
					}
				} catch (Exception e) {
					// Any exception in the thread is reported as an ordinary failure.
					Intent intent = new Intent(BROADCAST_TO_WALL_DIDNT_SEND);
					cont.sendBroadcast(intent);
				}
			}
		};
		t.start();
	}
	private static void sendToWall(final String sid, final String key) {
		Thread t = new Thread() {
			public void run() {
				try {
					int res = VKontakteUtils.sendToWallWithCaptcha(prefs, getMessage(), sid, key);
					if (res==0) {
						Intent intent = new Intent(BROADCAST_TO_WALL_SENT);
						cont.sendBroadcast(intent);
					} else if (res<0) {
						Intent intent = new Intent(BROADCAST_TO_WALL_DIDNT_SEND);
						cont.sendBroadcast(intent);
					} else if (res==2) {
						Intent intent = new Intent(BROADCAST_CAPTCHA_REQUIRED);
						intent.putExtra(VKontakteInterface.CAPTCHA_SID, VKontakteUtils.getCaptchaSid());
						intent.putExtra(VKontakteInterface.CAPTCHA_IMG, VKontakteUtils.getCaptchaImg());
						cont.sendBroadcast(intent);
					} else {
						Intent intent = new Intent(cont, VKontakteRequestTokenActivity.class);
				        intent.putExtra("to_wall_msg", getMessage());
				        // The captcha pair is passed on, so the post made after authorization
				        // still carries the user's answer.
				        intent.putExtra("captcha_sid", sid);
				        intent.putExtra("captcha_key", key);
						cont.startActivity(intent);
					}
				} catch (Exception e) {
					Intent intent = new Intent(BROADCAST_TO_WALL_DIDNT_SEND);
					cont.sendBroadcast(intent);
				}
			}
		};
		t.start();
	}
}

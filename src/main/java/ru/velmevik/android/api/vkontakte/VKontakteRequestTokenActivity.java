/*
 * Gets a VKontakte access token through a login page in a WebView and then sends the pending wall
 * post. Before it loads the authorize URL, it clears cookies, form data, history, cache and SSL
 * choices, so an earlier session is not reused. When a page under /blank.html finishes loading,
 * the token is cut out of the URL and saved under VKONTAKTE_OAUTH_TOKEN. The message from the
 * starting intent is then posted on a new thread, with the captcha pair if both parts were given.
 * Results go out as the same broadcasts VKontakteInterface uses, and the activity finishes on
 * reaching the blank page whether or not a token was found.
 */
package ru.velmevik.android.api.vkontakte;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.velmevik.android.RJApp;

public class VKontakteRequestTokenActivity extends Activity {
	/**
	 * Переменные.
	 */
	private WebView webView;

	/**
	 * Константы.
	 */
	private static String getAuthUrl() {
		// The redirect_uri points at /blank.html on the same API server, which is how
		// onPageFinished recognises the end of the login. The requested scope is wall only.
		return VKontakteUtils.getApiServer() + "/oauth/authorize?client_id=YOUR_CLIENT_ID&scope=wall&redirect_uri="
				+ VKontakteUtils.getApiServer() + "/blank.html&display=touch&response_type=token";
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		webView.clearFormData();
		webView.clearHistory();
		webView.clearMatches();
		webView.clearSslPreferences();
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				// The prefix test matches the redirect page whatever query or fragment follows it.
				if (url.startsWith(VKontakteUtils.getApiServer() + "/blank.html")) {
			        String atn = "access_token=";
					if (url.contains(atn)) {
				        // For example, with "…/blank.html#access_token=abc&expires_in=86400", pos1
				        // lands just after "access_token=" and pos2 at the next "&", which gives
				        // "abc". With no later "&", the token runs to the end of the URL.
				        int pos1 = url.indexOf(atn)+atn.length();
				        int pos2 = (url.indexOf("&", pos1)==-1) ? url.length() : url.indexOf("&", pos1);
						
						String token = url.substring(pos1, pos2);
						
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RJApp.getContext());
		
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(VKontakteInterface.VKONTAKTE_OAUTH_TOKEN, token);
						// commit writes the token at once, so it is already stored when the thread
						// below reads it through prefs.
						editor.commit();
			
				        // The message and captcha pair come from the intent that
				        // VKontakteInterface used to start this activity.
				        Bundle extras = getIntent().getExtras();
				        final String msg = extras.getString("to_wall_msg");
				        final String captchaSid = getIntent().getExtras().getString(VKontakteInterface.CAPTCHA_SID);
				        final String captchaKey = getIntent().getExtras().getString(VKontakteInterface.CAPTCHA_KEY);
						// The post goes out on its own thread, since the network may not be used
						// on the UI thread.
						new Thread() {
							public void run() {
								try {
									int res;
									// The captcha is sent only if both sid and key are non-empty;
									// otherwise a plain post is made.
									if (!TextUtils.isEmpty(captchaSid) && !TextUtils.isEmpty(captchaKey)) {
										res = VKontakteUtils.sendToWallWithCaptcha(prefs, msg, captchaSid, captchaKey);
									} else {
										res = VKontakteUtils.sendToWall(prefs, msg);
									}

									if (res==0) {
										sendBroadcast(new Intent(VKontakteInterface.BROADCAST_TO_WALL_SENT));
									} else if (res==2) {
										Intent intent = new Intent(VKontakteInterface.BROADCAST_CAPTCHA_REQUIRED);
										intent.putExtra(VKontakteInterface.CAPTCHA_SID, VKontakteUtils.getCaptchaSid());
										intent.putExtra(VKontakteInterface.CAPTCHA_IMG, VKontakteUtils.getCaptchaImg());
										sendBroadcast(intent);
									} else {
										// Here result 1 and negative results both count as
										// failure; authorization is not reopened.
										sendBroadcast(new Intent(VKontakteInterface.BROADCAST_TO_WALL_DIDNT_SEND));
									}
								} catch (Exception e) {
									e.printStackTrace();
									sendBroadcast(new Intent(VKontakteInterface.BROADCAST_TO_WALL_DIDNT_SEND));
								}
							}
						}.start();
					}
					// чтобы закрыть нашу Activity верхнего уровня, которая
					// позволяет авторизоваться по OAuth
					finish();
				}
			}
		});
		setContentView(webView);
		webView.loadUrl(getAuthUrl());	
	}
}

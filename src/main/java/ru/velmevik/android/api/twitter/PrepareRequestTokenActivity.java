/*
 * Runs an OAuth login with twitter4j inside a WebView and then posts one status. onCreate builds
 * the OAuth client and starts RequestTokenTask, whose result loads the authorization page. When
 * the WebView finishes a page under CALLBACK_URL, AccessTokenTask exchanges the verifier for an
 * access token, saves it in the default shared preferences and sends the tweet. The request token
 * is shared through a field, so AccessTokenTask must run only after RequestTokenTask has stored
 * it. Either task ends the activity with a broadcast that tells whether the tweet was sent.
 */
package ru.velmevik.android.api.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.velmevik.android.RJApp;
import twitter4j.AccessToken;
import twitter4j.OAuthAuthorization;
import twitter4j.RequestToken;

/**
 * Gets a request token and shows the authorization page in a WebView. On the callback it gets and
 * stores the access token, sends the "tweet_msg" extra, broadcasts the outcome and finishes.
 */
public class PrepareRequestTokenActivity extends Activity {

	/**
	 * The WebView watches for pages that start with this prefix, so it must match the callback
	 * passed when the request token is obtained.
	 */
	public static final String CALLBACK_URL = "velmevik-oauth-twitter://callback";

	private WebView webView;

	private OAuthAuthorization oauth;

	private RequestToken requestToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				if (url.startsWith(CALLBACK_URL)) {
					// The verifier is read from the callback URL's query and handed to a
					// background task, because the token exchange is a network call.
					new AccessTokenTask().execute(Uri.parse(url).getQueryParameter("oauth_verifier"));
				}
			}
		});
		setContentView(webView);

		oauth = OAuthAuthorization.newBuilder()
				.oAuthConsumer(TwitterUtils.CONSUMER_KEY, TwitterUtils.CONSUMER_SECRET).build();
		new RequestTokenTask().execute();
	}

	private class RequestTokenTask extends AsyncTask<Void, Void, RequestToken> {
		@Override
		protected RequestToken doInBackground(Void... voids) {
			try {
				return oauth.getOAuthRequestToken(CALLBACK_URL);
			} catch (Exception e) {
				e.printStackTrace();
				// Null signals failure to onPostExecute, which then broadcasts that the tweet was
				// not sent and closes the screen.
				return null;
			}
		}

		@Override
		protected void onPostExecute(RequestToken token) {
			if (token == null) {
				sendBroadcast(new Intent(TwitterInterface.BROADCAST_TWEET_DIDNT_SEND));
				finish();
				return;
			}
			requestToken = token;
			webView.loadUrl(token.getAuthorizationURL());
		}
	}

	private class AccessTokenTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... verifiers) {
			try {
				AccessToken accessToken = oauth.getOAuthAccessToken(requestToken, verifiers[0]);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RJApp.getContext());
				prefs.edit().putString(TwitterUtils.OAUTH_TOKEN, accessToken.getToken())
						.putString(TwitterUtils.OAUTH_TOKEN_SECRET, accessToken.getTokenSecret()).commit();
				// Reads the same preferences that were just committed, so sendTweet signs the post
				// with the new token.
				return TwitterUtils.sendTweet(prefs, getIntent().getStringExtra("tweet_msg"));
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the exchange, the save or the post turns into false, which
				// onPostExecute reports as not sent.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			sendBroadcast(new Intent(sent ? TwitterInterface.BROADCAST_TWEET_SENT
					: TwitterInterface.BROADCAST_TWEET_DIDNT_SEND));
			finish();
		}
	}
}

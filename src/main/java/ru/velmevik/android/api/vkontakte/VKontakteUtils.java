/*
 * Sends wall.post requests to the VKontakte API over HTTP GET and turns the JSON reply into a
 * small integer code. Each send builds its parameter list, creates a new HttpClient in the static
 * http field, and calls the synchronized performHttpGetRequest, which will not run without a
 * connected network. The API server defaults to the https constant but can be changed through a
 * system property. A captcha error stores its sid and image URL in static fields, which callers
 * read through the getters after a return of 2. Failures inside the request come back as RJError,
 * which the public send methods turn into -1.
 */
package ru.velmevik.android.api.vkontakte;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import ru.velmevik.android.R;
import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RJError;
import ru.velmevik.android.api.RosJamaClient;
import ru.velmevik.android.api.model.RJRequestParameter;

public class VKontakteUtils {
	/**
	 * Переменные.
	 */
	private static HttpClient http;

    /**
     * Only a captcha error reply sets this field and nothing clears it, so it holds the sid of the
     * last captcha received.
     */
    private static String captchaSid;

    private static String captchaImg;

    /**
	 * Константы.
	 */
	/**
	 * System property that points the API elsewhere, e.g. at a server on this machine.
	 */
	public static final String API_PROPERTY = "velmevik.vkontakte.api";

	private static final String API_SERVER = "https://api.vkontakte.ru";

	public static String getApiServer() {
		// The property is read on every call, so a change takes effect the next time a URL is
		// built.
		return System.getProperty(API_PROPERTY, API_SERVER);
	}

    public static String getCaptchaSid() {
        return captchaSid;
    }

    public static String getCaptchaImg() {
        return captchaImg;
    }

    public static boolean isAuthenticated(SharedPreferences prefs) {
		String token = prefs.getString(VKontakteInterface.VKONTAKTE_OAUTH_TOKEN, "");

		// A missing token and an empty token both count as not authenticated.
		return (!TextUtils.isEmpty(token));
	}

	public static int sendToWall(SharedPreferences prefs, String msg) {
		// With no stored token, an empty access_token parameter is sent.
		String token = prefs.getString(VKontakteInterface.VKONTAKTE_OAUTH_TOKEN, "");
		List<RJRequestParameter> params = new ArrayList<RJRequestParameter>();
		params.add(new RJRequestParameter("message", msg));
		params.add(new RJRequestParameter("access_token", token));
		int res;
		try {
			createHttpClient();
			// The result is 0 for success, 1 for API error 5, 2 for a captcha, and -1 for any
			// other API error or any RJError.
			res = performHttpGetRequest(getApiServer() + "/method/wall.post", params.toArray(new RJRequestParameter[params.size()]));
		} catch (RJError rjError) {
			rjError.printStackTrace();
			res = -1;
		}
		return res;
	}

    public static int sendToWallWithCaptcha(SharedPreferences prefs, String msg, String captchaSid, String captchaKey) {
        String token = prefs.getString(VKontakteInterface.VKONTAKTE_OAUTH_TOKEN, "");
        List<RJRequestParameter> params = new ArrayList<RJRequestParameter>();
        params.add(new RJRequestParameter("message", msg));
        params.add(new RJRequestParameter("access_token", token));
        // This is the same request as sendToWall plus the captcha id and the user's answer.
        params.add(new RJRequestParameter("captcha_sid", captchaSid));
        params.add(new RJRequestParameter("captcha_key", captchaKey));
        int res;
        try {
            createHttpClient();
            res = performHttpGetRequest(getApiServer() + "/method/wall.post", params.toArray(new RJRequestParameter[params.size()]));
        } catch (RJError rjError) {
            rjError.printStackTrace();
            res = -1;
        }
        return res;
    }

    /**
	 * Вспомогательные методы.
	 */

    private static synchronized int performHttpGetRequest(String url, RJRequestParameter... params) throws RJError {
        // The method throws before any network use, with the no_internet string resource as its
        // message.
        if (!haveInternet()) {
            throw new RJError(
                    new RuntimeException(
                            RJApp.getContext().getString(R.string.no_internet)),
                    RJApp.getContext().getString(R.string.no_internet));

        }
        try {
            String get_url=url;
            if (params.length > 0) {
                List<NameValuePair> getData = new ArrayList<NameValuePair>();
                for (RJRequestParameter parameter : params) {
                    getData.add(new BasicNameValuePair(parameter.getName(), parameter.getValue()));
                }

                if (!get_url.endsWith("?")) {
                    get_url += '?';
                }
                get_url += URLEncodedUtils.format(getData, "utf-8");
            }
            HttpGet get = new HttpGet(get_url);
            HttpResponse response = http.execute(get);

            JSONObject jo = buildDocument(response);
            // isNull is true both when "error" is absent and when it is JSON null, so only a
            // present error object is examined.
            if (!jo.isNull("error")) {
                JSONObject jeo = jo.getJSONObject("error");
                if (jeo!=null) {
                    int code = jeo.getInt("error_code");
                    // Error 5 maps to 1 and error 14 maps to 2; every other error code maps to -1.
                    if (code==5)
                        return 1;
                    if (code==14) {
                        captchaSid = jeo.getString("captcha_sid");
                        captchaImg = jeo.getString("captcha_img");
                        return 2;
                    }
                    return -1;
                }
            }

            return 0;
        } catch (Throwable e) {
            // Catching Throwable wraps JSON, I/O and runtime failures alike into RJError, so
            // callers deal with one exception type.
            throw new RJError(e);
        }
    }

    private static JSONObject buildDocument(HttpResponse response) throws IOException, ParserConfigurationException, SAXException, JSONException {
        // The whole body is read as UTF-8 before parsing; a body that is not JSON makes the
        // JSONObject constructor throw JSONException.
        String json= RosJamaClient.streamToString(response.getEntity().getContent(), "utf-8");
        System.out.println(json);
        return new JSONObject(json);
    }

    private static void createHttpClient() throws RJError {
        try {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // Redirects are not followed, so a redirect reply reaches buildDocument as it is.
            HttpClientParams.setRedirecting(params, false);
            HttpClientParams.setCookiePolicy(params, CookiePolicy.BEST_MATCH);
            params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
            http = new DefaultHttpClient(params);
            ((DefaultHttpClient) http).setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
              public boolean retryRequest(IOException error, int executionsCount, HttpContext ctx) {
                  // An I/O failure is retried while fewer than four executions have been made, so
                  // there are at most four attempts.
                  return executionsCount < 4;
              }
            });
        } catch (Throwable err) {
          throw new RJError(err);
        }
    }

    private static boolean haveInternet() {
        // getActiveNetworkInfo returns null when no network is active, hence the null check below.
        NetworkInfo info = ((ConnectivityManager) RJApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.isRoaming()) {
            // в роуминге интернет не используется
            return false;
        }
        return true;
    }
}

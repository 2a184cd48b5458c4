/*
 * Sends API requests to the server over one Apache HttpClient and keeps the login state of a
 * single user. performRequest asks a request for its parameters and URL, prefixes relative URLs
 * with the operations server, and sends them as a GET query or a multipart POST. It then parses
 * the reply into a DOM Document and lets the request turn that into its response. The delay a
 * response asks for is stored in nextPossibleRequest, and the next GET or POST sleeps until then
 * before resetting it. Login, check and logout go through the client returned by
 * RJApp.getClient(), which need not be this instance, and they update this instance's credentials
 * and hash.
 */
package ru.velmevik.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.velmevik.android.R;
import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.methods.authorization.AuthorizationRequest;
import ru.velmevik.android.api.methods.authorization.AuthorizationResponse;
import ru.velmevik.android.api.methods.authorization.CheckAuthorizationRequest;
import ru.velmevik.android.api.methods.authorization.CheckAuthorizationResponse;
import ru.velmevik.android.api.methods.authorization.LogoutRequest;
import ru.velmevik.android.api.methods.authorization.LogoutResponse;
import ru.velmevik.android.api.model.RJRequestParameter;
import ru.velmevik.android.api.model.RJRequestParameterType;

public class RosJamaClient {
	public static final String VERSION = "version";
    public static final String ANDROID = "Android";
    public static final String PLATFORM = "platform";
    
    private static String TAG = RosJamaClient.class.getSimpleName();
	
	/**
	 * Assigned only after the three-argument constructor has already logged in, so it is false
	 * during that login; here it is only read by its getter.
	 */
	private boolean developerMode;
	
	private String rjUserLogin;
	private String rjUserPassword;
	private String passwordHash;
	private RJUserName userName;
	/**
	 * Time in epoch milliseconds before which the next GET or POST must wait; 0 means no wait.
	 */
	private long nextPossibleRequest;
	
	private HttpClient http;
	
	public RosJamaClient(boolean developerMode) throws RJError {
	    // With null credentials login() sends nothing, so the client starts unauthorized.
	    this(null, null, developerMode);
	}
	
	public RosJamaClient(String login, String password) throws RJError {
		super();
		
		// The HTTP client has to exist before login() runs, since every request on this instance
		// uses it.
		createHttpClient();
		
		rjUserLogin = login;
		rjUserPassword = password;
		
		login();
	}
	
	public RosJamaClient(String login, String password, boolean developerMode) throws RJError {
        // The login inside this call has already finished before developerMode is set.
        this(login, password);
        this.developerMode = developerMode;
	}

	/**
	 * Stores the credentials even when empty, but contacts the server only when both login and
	 * password are non-empty. An RJError from the request propagates after the new credentials are
	 * stored, leaving the previous hash and user name in place.
	 */
	public void login(String login, String password) throws RJError {
	    rjUserLogin = login;
        rjUserPassword = password;
	    
	    if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {    
	        AuthorizationResponse response = (AuthorizationResponse) RJApp.getClient().performRequest(
	                        new AuthorizationRequest(login, password));
	        passwordHash = response.getPasswordHash();
	        userName = response.getUserName();
	    }   
    }	

    /**
     * Null until a login succeeds.
     */
    public RJUserName getUserName() {
        return userName;
    }
	
    public boolean getDeveloperMode() {
        return developerMode;
    }
    
	public void login() throws RJError {
	    login(rjUserLogin, rjUserPassword);
	}
	
    public String getLogin() {
        return rjUserLogin;
    }

    public String getPasswordHash() {
        return passwordHash;
    }
	
    /**
     * Restores a saved session without the password; any non-empty hash makes isAuthorized() true.
     */
    public void setLoginAndHash(String login, String hash) {
        rjUserLogin = login;
        passwordHash = hash;
    }
	
	public String getUserPassword() {
		return this.rjUserPassword;
	}
	
	/**
	 * Reports app start to the server with version, screen size, device model and OS release.
	 * versionCode and uuid go in as given, while model and release are URL-encoded with the
	 * platform default charset. For example, version "12" on a 480x800 screen with no uuid gives
	 * .../startup/?app_version=12&app_platform=android&screen_w=480&screen_h=800&model=...&os_version=...&utf.
	 * It calls http directly, so neither the connectivity check nor the request throttling
	 * applies.
	 */
	public void start(String versionCode, int screenW, int screenH, String uuid) throws Exception {
        StringBuilder url = new StringBuilder();
        url.append(RJHostsFactory.getRJOperationsServer());
        url.append("/startup/?app_version=");
        url.append(versionCode);
        url.append("&app_platform=android");
        url.append("&screen_w=");
        url.append(screenW);
        url.append("&screen_h=");
        url.append(screenH);
        if (uuid != null && !uuid.equals("")) {
        	url.append("&uuid=");
        	url.append(uuid);
        }
        url.append("&model=");
        url.append(URLEncoder.encode(android.os.Build.MODEL));
        url.append("&os_version=");
        url.append(URLEncoder.encode(android.os.Build.VERSION.RELEASE));
        url.append("&utf");
        
        HttpGet httpGet = new HttpGet(url.toString());
        Document startResult = buildDocument(http.execute(httpGet), null);
        
        Element root = startResult.getDocumentElement();
        NodeList uuidElement = root.getElementsByTagName("uuid");
        // the server hands out a uuid on first startup; report again with it
        if (uuid == null && root.getNodeName().equals("startup") && uuidElement.getLength() > 0) {
                // The second call passes a non-null uuid, so the repeat happens at most once; an
                // empty-string uuid also skips it because the check is for null.
                start(versionCode, screenW, screenH, uuidElement.item(0).getFirstChild().getNodeValue());
        }
	}

	/**
	 * Looks only at the locally held hash and does not ask the server.
	 */
	public boolean isAuthorized() {
        return !TextUtils.isEmpty(passwordHash);
    }
	
    /**
     * Returns false without a network call when no hash is held; otherwise returns the server's
     * verdict for the current login and hash, with request errors passed through unchanged.
     */
    public boolean checkAuthorization() throws RJError {
    	boolean result = false;
        if (TextUtils.isEmpty(passwordHash)) {
    	    result = false;
        } else {
            try  {
                CheckAuthorizationResponse response = (CheckAuthorizationResponse) RJApp.getClient()
                  .performRequest(new CheckAuthorizationRequest(rjUserLogin, passwordHash));
                result = response.getResult();
            } catch (RJError rjError) {            
                throw rjError;            
            }
        }
        
        return result;
    }
    
    /**
     * Login and password are cleared, and passwordHash too once the server has logged out.
     * userName keeps its value.
     */
    public void logout() throws RJError {
        // Without a hash nothing is sent. With one, the fields are cleared only after the logout
        // request returns, so a failing request leaves them untouched.
        if (TextUtils.isEmpty(passwordHash)) {
            rjUserLogin = "";
            rjUserPassword = "";
        } else {
            try  {
                LogoutResponse response = (LogoutResponse) RJApp.getClient()
                  .performRequest(new LogoutRequest());
                  rjUserLogin = "";
                  rjUserPassword = ""; 
                  passwordHash = "";
            } catch (RJError rjError) {            
                throw rjError;
            }
        }
    }
    
	@SuppressWarnings("unchecked")
	public <T> RJResponse performRequest(RJRequest<? extends RJResponse> request) throws RJError {
        List<RJRequestParameter> params = new ArrayList<RJRequestParameter>();
        
        // The request fills the list with its parameters, and their order is kept in the query or
        // multipart body.
        request.buildRequestParameters(params);
    
        String url = request.buildRequestUrl();
        // Absolute http or https URLs are used as they are; anything else, such as "auth/login",
        // becomes the operations server plus "/auth/login".
        if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0) {
            url = RJHostsFactory.getRJOperationsServer() + "/" + url;
        }

        Document resultDocument;
        if (request.getRequestType() == RJRequestType.REQUEST_GET) {
            resultDocument = performHttpGetRequest(url, params.toArray(new RJRequestParameter[params.size()]));
        } else {
            resultDocument = performHttpPostRequest(url, request.getRequestOutputFileName(), params.toArray(new RJRequestParameter[params.size()]));
        }

        RJResponse response = (RJResponse) request.buildResponse(resultDocument);

        // The delay is in seconds: a delay of 3 at time t lets the next GET or POST start no
        // earlier than t + 3000 ms.
        nextPossibleRequest = System.currentTimeMillis() + (response.getNextRequestDelay() * 1000);
        
        return response;
	}

	/**
	 * True only for an active, connected network that is not roaming; roaming counts as no
	 * internet.
	 */
	private boolean haveInternet() {
	    ConnectivityManager cm =
	        (ConnectivityManager)RJApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo info = cm.getActiveNetworkInfo();

	    return info != null && info.isConnected() ? !info.isRoaming() : false;
	}
	
	/**
	 * Synchronized so that the throttle wait, the reset and the send happen as one step per
	 * instance; a waiting caller holds the lock while it sleeps.
	 */
	private synchronized Document performHttpGetRequest(String url, RJRequestParameter... params) throws RJError {
        if (!haveInternet()) {
            throw new RJError(new RuntimeException(RJApp.getContext().getString(R.string.no_internet)), 
                    RJApp.getContext().getString(R.string.no_internet));
        }
      
		try {
			// For example, if nextPossibleRequest lies 5000 ms ahead, this prints 5 and sleeps
			// five seconds. An interrupt cuts the wait short and restores the interrupt flag, and
			// the request goes on.
			long timeToWait = nextPossibleRequest - System.currentTimeMillis();
			if (timeToWait > 0) {
				System.err.println(String.format("*** Too many requests to server, waiting for %s seconds...", timeToWait / 1000));
				Thread.sleep(timeToWait);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		
		// Reset so that only the request right after a delayed response waits; performRequest sets
		// it again from the next response.
		nextPossibleRequest = 0L;
				
		try {
			String get_url = url;
			
			if (params.length > 0) {
				List<NameValuePair> getData = new ArrayList<NameValuePair>();
								
				// fill in GET parameters
				for (RJRequestParameter parameter : params) {			
					getData.add(new BasicNameValuePair(parameter.getName(), parameter.getValue()));    		
				}					
				
				Log.i(TAG, "request params: \n" + getData.toString());
				
				// Adds '?' unless the URL already ends with one, so "list/?" plus a=1 gives
				// "list/?a=1".
				if (!get_url.endsWith("?")) {
				    get_url = get_url + "?"; 
				}
				// Names and values are form-encoded as UTF-8 and joined with '&'.
				get_url = get_url + URLEncodedUtils.format(getData, "utf-8");				
			}
			
			HttpGet get = new HttpGet(get_url);
			HttpResponse response = http.execute(get);
			try {
			    return buildDocument(response, null);
			} catch(Throwable err) {				
			    // Any failure, including a parse error, becomes an RJError; one thrown here is
			    // caught by the outer handler and wrapped again.
			    throw new RJError(err);
			} 
			
		} catch(Throwable err) {
		    throw new RJError(err);
		}	
	}

	/**
	 * outputFileName is only used when the reply is a file download; otherwise it is ignored.
	 */
	private synchronized Document performHttpPostRequest(String url, String outputFileName, RJRequestParameter... params) throws RJError {
        if (!haveInternet()) {
            throw new RJError(new RuntimeException(RJApp.getContext().getString(R.string.no_internet)), 
                    RJApp.getContext().getString(R.string.no_internet));
        }
      
	    try {
            long timeToWait = nextPossibleRequest - System.currentTimeMillis();
            if (timeToWait > 0) {
                System.err.println(String.format("*** Too many requests to  server, waiting for %s seconds...", timeToWait / 1000));
                Thread.sleep(timeToWait);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        
        nextPossibleRequest = 0L;
        
        try {
            
            HttpPost post = new HttpPost(url);
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            // fill in POST parameters
            for (RJRequestParameter parameter : params) {
                // For FILE parameters the value is a path on disk, sent with the parameter's MIME
                // type; every other parameter becomes a UTF-8 text part.
                if (parameter.getType() == RJRequestParameterType.FILE) {
                    entity.addPart(parameter.getName(), new FileBody(new File(parameter.getValue()), parameter.getMime()));
                } else {
                    entity.addPart(parameter.getName(), new StringBody(parameter.getValue(), Charset.forName("UTF-8")));
                }                
            }

            post.setEntity(entity);           
            HttpResponse response = http.execute(post);
            try {
                return buildDocument(response, outputFileName); 
            } catch (Throwable err) {
                throw new RJError(err);
            } finally {
                // Runs even when parsing fails, reading out the rest of the body so the connection
                // can be reused.
                response.getEntity().consumeContent();
            }
            
        } catch (Throwable err) {
            throw new RJError(err);
        }
	}
    
    /**
     * The MIME type is the first element of the Content-Type header, so "text/xml; charset=utf-8"
     * gives "text/xml". A download is written to fileName and replaced by a fixed stub reply, so
     * callers still get a Document. Any other body is read as UTF-8 whatever charset the header
     * names, then encoded back to UTF-8 bytes for the parser.
     */
    private Document buildDocument(HttpResponse response, String fileName) throws IOException,
            ParserConfigurationException, SAXException {
        Header contentType = response.getEntity().getContentType();
        InputStream is = response.getEntity().getContent();
        String mimeType = contentType.getElements()[0].getName();
        
        String xml = null;
        if (mimeType != null && mimeType.equalsIgnoreCase("application/x-download")) {
            // a file download gets saved and replaced by a stub reply
            streamToFile(is, fileName);
            
            // The stub reports zero request and reply times and a filedownloaded value of ok.
            xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<st1234reply>\n"
                    + "\t<requesttime>0</requesttime>\n"
                    + "\t<requestmethod>POST</requestmethod>\n"
                    + "\t<replytime>0</replytime>\n"
                    + "\t<filedownloaded>ok</filedownloaded>\n"
                    + "</st1234reply>";
        } else {
            xml = streamToString(is, "utf-8");
        }    

        // Every reply body, or the stub, is printed to standard output before parsing.
        System.out.println(xml);
        
        is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
           
        DocumentBuilderFactory factory = DocumentBuilderFactory
                .newInstance();
        try {
            // With DOCTYPE declarations disallowed, a reply carrying a DTD fails to parse. A
            // parser without this feature throws here, which is ignored, and parsing goes on with
            // its defaults.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parser does not support this feature
        }
        DocumentBuilder builder = factory.newDocumentBuilder();

        Document doc = builder.parse(is);
        is.close();
        return doc;
    }	
	
	/**
	 * Copies the stream into the named file in 256-byte chunks, replacing any existing content; a
	 * null name does nothing and leaves the stream unread. The file is closed by
	 * try-with-resources but the input stream is not, and any failure becomes a RuntimeException.
	 */
	public static void streamToFile(InputStream stream, String fileName) {
	    if (fileName != null) {
    	    int reslen = 0;    	
    	    try (FileOutputStream fos = new FileOutputStream(fileName)) {
    	        
    	        byte buffer[] = new byte[256];
    	        
    	        while ((reslen = stream.read(buffer, 0, buffer.length)) != -1) {
    	            fos.write(buffer, 0, reslen);
    	        }
    	    } catch (Throwable err) {
    	        throw new RuntimeException(err.getMessage(), err);
    	    }
	    }
	}
	
	/**
	 * Decodes the whole stream with the given encoding, reading 256 chars at a time through a
	 * 4096-char buffer, and closes the reader and so the stream. An unknown encoding or a read
	 * failure becomes a RuntimeException.
	 */
	public static String streamToString(InputStream stream, String encoding) {
		BufferedReader rd;
		int reslen = 0;
		try {
			rd = new BufferedReader(new InputStreamReader(stream, encoding), 4096);
			StringBuilder sb = new StringBuilder();
			char buffer[] = new char[256];
			
			while ((reslen = rd.read(buffer, 0, buffer.length)) != -1) {
				sb.append(buffer, 0, reslen);
			}
			rd.close();
			return sb.toString();
		} catch (Throwable e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
		
	/**
	 * Configures HTTP/1.1 with UTF-8 content and no automatic redirects, so a 3xx reply reaches
	 * buildDocument as is. It also uses best-match cookie handling, so cookies persist across
	 * requests of this client, and turns off the Expect: 100-continue handshake.
	 */
	private void createHttpClient() throws RJError {	  		
		try {
		    final HttpParams params = new BasicHttpParams();
		    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		    HttpProtocolParams.setContentCharset(params, "UTF-8");
		    HttpClientParams.setRedirecting(params, false);
		    HttpClientParams.setCookiePolicy(params, CookiePolicy.BEST_MATCH);
		    params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		    
		    http = new DefaultHttpClient(params);
		    
		    ((DefaultHttpClient) http).setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
                @Override
                public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
                    // executionCount starts at 1, so after an IOException the request is retried
                    // while the count is 1 to 3: up to three retries, four attempts in all,
                    // whatever the exception or HTTP method.
                    return executionCount < 4;
                }
            });
		    
		} catch(Throwable err) {
		    throw new RJError(err);
		}

	}
	
}

package ru.velmevik.stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-ins (test scope) of the VKontakte and Twitter endpoints the app calls, served by
 * StubServer under /vk and /twitter: sign-in hands out tokens, and a post is accepted only with a
 * token handed out here.
 */
public class SocialStandIns {

    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

    private final StubServer server;

    private final Map<String, Integer> vkTokens = new HashMap<String, Integer>();

    private final Map<String, String> twitterRequestTokens = new HashMap<String, String>();

    private final Map<String, String> twitterAccessTokens = new HashMap<String, String>();

    private int posts;

    SocialStandIns(StubServer server) {
        this.server = server;
    }

    /** The text posted last, on either network. */
    public String lastPost;

    synchronized StubServer.Reply handle(StubServer.Request request) {
        String base = server.getBaseUrl();
        switch (request.path) {
            // Redirects at once with a fresh token and shows no sign-in page, where VKontakte
            // first shows its login and consent page.
            case "/vk/oauth/authorize": {
                String token = UUID.randomUUID().toString().replace("-", "");
                vkTokens.put(token, 1);
                StubServer.Reply reply = StubServer.Reply.text("text/html", "");
                reply.status = 302;
                reply.location = base + "/vk/blank.html#access_token=" + token + "&expires_in=0&user_id=1";
                return reply;
            }
            case "/vk/blank.html":
                return StubServer.Reply.text("text/html", "<html></html>");
            case "/vk/method/wall.post":
                if (!vkTokens.containsKey(request.get("access_token"))) {
                    return StubServer.Reply.text("application/json",
                            "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed\"}}");
                }
                lastPost = request.get("message");
                return StubServer.Reply.text("application/json", "{\"response\":{\"post_id\":" + (++posts) + "}}");
            // Issues a request token without checking the OAuth signature that Twitter requires.
            case "/twitter/oauth/request_token": {
                String token = "req" + UUID.randomUUID().toString().replace("-", "");
                twitterRequestTokens.put(token, "verifier" + token.hashCode());
                return StubServer.Reply.text("text/plain", "oauth_token=" + token
                        + "&oauth_token_secret=secret" + token + "&oauth_callback_confirmed=true");
            }
            // Shows an empty page with no sign-in and no redirect carrying oauth_verifier as
            // Twitter's does; the verifier is read through verifierFor instead.
            case "/twitter/oauth/authorize":
                return StubServer.Reply.text("text/html", "<html></html>");
            case "/twitter/oauth/access_token": {
                String verifier = twitterRequestTokens.remove(token(request));
                if (verifier == null || !verifier.equals(request.get("oauth_verifier"))) {
                    return unauthorized();
                }
                String token = "acc" + UUID.randomUUID().toString().replace("-", "");
                twitterAccessTokens.put(token, "secret" + token);
                return StubServer.Reply.text("text/plain", "oauth_token=" + token + "&oauth_token_secret=secret"
                        + token + "&user_id=1&screen_name=user");
            }
            case "/twitter/1.1/statuses/update.json":
                if (!twitterAccessTokens.containsKey(token(request))) {
                    return unauthorized();
                }
                lastPost = request.get("status");
                // Every post gets the same creation time and only a few of the fields that
                // Twitter's tweet object carries.
                String date = "Tue Dec 15 12:00:00 +0000 2026";
                return StubServer.Reply.text("application/json;charset=UTF-8", "{\"created_at\":\"" + date
                        + "\",\"id\":" + (++posts) + ",\"id_str\":\"" + posts + "\",\"text\":\""
                        + lastPost.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"user\":{\"id\":1,\"name\":\"user\","
                        + "\"screen_name\":\"user\",\"created_at\":\"" + date + "\"}}");
            default:
                return StubServer.notFound();
        }
    }

    /** The verifier the authorization page gives for a request token, as the callback carries it. */
    public synchronized String verifierFor(String requestToken) {
        return twitterRequestTokens.get(requestToken);
    }

    private static String token(StubServer.Request request) {
        Matcher matcher = OAUTH_TOKEN.matcher(request.authorization == null ? "" : request.authorization);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static StubServer.Reply unauthorized() {
        StubServer.Reply reply = StubServer.Reply.text("application/json",
                "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        reply.status = 401;
        return reply;
    }
}

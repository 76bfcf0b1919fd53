/*
 * Stand-in for Facebook's Graph API (a sign-in service, not rebuilt): answers what the SDK asks
 * for this app: me, me/friends and profile pictures, for the users in facebook-users.txt. A token
 * is issued when a user signs in; an unknown token gets Facebook's OAuth error answer.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookServer extends StandInServer {

    /** id -> {name, email, comma-separated friend ids} */
    private final Map<String, String[]> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final byte[] picture;

    public FacebookServer() throws IOException {
        super("graph.facebook.com");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                FacebookServer.class.getResourceAsStream("/facebook-users.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    String[] fields = line.split(";");
                    users.put(fields[0], new String[] {fields[1], fields[2], fields[3]});
                }
            }
        }
        try (InputStream in = FacebookServer.class.getResourceAsStream("/picture.png")) {
            picture = in.readAllBytes();
        }
    }

    /** The user signs in on Facebook's page: returns the access token issued to the app. */
    public synchronized String signIn(String userId) {
        if (!users.containsKey(userId))
            throw new IllegalArgumentException("no Facebook user " + userId);
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    @Override
    protected synchronized Answer answer(String path, Map<String, String> params) throws JSONException {
        path = path.replaceFirst("^/v\\d+\\.\\d+", "");
        if (path.matches("/\\d+/picture") && users.containsKey(path.split("/")[1]))
            return new Answer(200, "image/png", picture);
        String userId = tokens.get(params.get("access_token"));
        if (userId == null)
            return error(400, "Invalid OAuth access token.", "OAuthException", 190);
        if (path.equals("/me"))
            return Answer.json(200, user(userId).put("email", users.get(userId)[1]));
        if (path.equals("/me/friends")) {
            JSONArray data = new JSONArray();
            for (String friend : users.get(userId)[2].split(","))
                data.put(user(friend).put("picture", new JSONObject().put("data", new JSONObject()
                        .put("url", "https://graph.facebook.com/" + friend + "/picture")
                        .put("is_silhouette", false))));
            // Graph API lists only friends who use the app and adds paging; this stub lists every
            // friend, without paging.
            return Answer.json(200, new JSONObject().put("data", data));
        }
        return error(404, "Unknown path components: " + path, "OAuthException", 2500);
    }

    private JSONObject user(String id) throws JSONException {
        return new JSONObject().put("id", id).put("name", users.get(id)[0]);
    }

    private static Answer error(int status, String message, String type, int code) throws JSONException {
        return Answer.json(status, new JSONObject().put("error",
                new JSONObject().put("message", message).put("type", type).put("code", code)));
    }
}

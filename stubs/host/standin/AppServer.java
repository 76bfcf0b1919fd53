/*
 * Stand-in for the app's own server (the *.php scripts on www.app-server.example): keeps users'
 * mails, their special friends and their GCM registration ids while it runs. When two users have
 * marked each other, "sent" is set on both rows: the moment the service would tell them.
 */
package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppServer extends StandInServer {

    /** uid -> {mail, name} */
    public final Map<String, String[]> mails = new HashMap<>();
    /** user1 -> (user2 -> when it was sent, or null) */
    public final Map<String, Map<String, String>> connections = new HashMap<>();
    /** uid -> GCM registration id */
    public final Map<String, String> regIds = new HashMap<>();

    public AppServer() throws IOException {
        super("www.app-server.example");
    }

    @Override
    protected synchronized Answer answer(String path, Map<String, String> params) throws JSONException {
        String script = path.substring(path.lastIndexOf('/') + 1);
        String[] required;
        switch (script) {
            case "add_user_mail.php": required = new String[] {"uid", "mail", "name"}; break;
            case "get_user_connections.php": required = new String[] {"user1"}; break;
            case "add_user_connections.php": required = new String[] {"user1", "act"}; break;
            case "delete_user_data.php": required = new String[] {"uid"}; break;
            case "opt_in_gcm.php": case "opt_out_gcm.php": required = new String[] {"uid", "regId"}; break;
            default: return new Answer(404, "text/plain", new byte[0]);
        }
        for (String name : required)
            if (params.get(name) == null)
                return Answer.json(200, new JSONObject().put("success", 0).put("message", "Required field(s) is missing"));

        JSONObject ok = new JSONObject().put("success", 1);
        switch (script) {
            case "add_user_mail.php":
                mails.put(params.get("uid"), new String[] {params.get("mail"), params.get("name")});
                break;
            case "get_user_connections.php":
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> row : marked(params.get("user1")).entrySet())
                    list.put(new JSONObject().put("user2", row.getKey())
                            .put("sent", row.getValue() == null ? JSONObject.NULL : row.getValue()));
                ok.put("connections", list);
                break;
            case "add_user_connections.php":
                String user1 = params.get("user1");
                String[] act = params.get("act").split("_", -1);
                if (act.length != 5 || !act[0].equals("ADD") || !act[2].equals("DEL"))
                    return Answer.json(200, new JSONObject().put("success", 0).put("message", "Bad act"));
                for (String user2 : act[3].split(","))
                    marked(user1).remove(user2);
                for (String user2 : act[1].split(",")) {
                    if (user2.isEmpty() || marked(user1).containsKey(user2))
                        continue;
                    marked(user1).put(user2, null);
                    if (marked(user2).containsKey(user1)) {
                        String now = String.valueOf(System.currentTimeMillis());
                        marked(user1).put(user2, now);
                        marked(user2).put(user1, now);
                    }
                }
                break;
            case "delete_user_data.php":
                String uid = params.get("uid");
                mails.remove(uid);
                connections.remove(uid);
                regIds.remove(uid);
                break;
            case "opt_in_gcm.php":
                regIds.put(params.get("uid"), params.get("regId"));
                break;
            default:
                regIds.remove(params.get("uid"));
        }
        return Answer.json(200, ok);
    }

    /** The users user1 has marked, in the order marked. */
    public synchronized Map<String, String> marked(String user1) {
        return connections.computeIfAbsent(user1, k -> new LinkedHashMap<>());
    }
}

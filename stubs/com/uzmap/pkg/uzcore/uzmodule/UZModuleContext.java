// Stands in for the script-app host's call context (com.uzmap.pkg.uzcore.uzmodule.UZModuleContext):
// one script call to a module method, with the script's JSON arguments, and the way back to the
// script's callback(ret, err). A result sent with delete = true ends that callback: the host drops
// anything the module sends to it afterwards.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {
    /** The host's side: hands a result to the script's callback function. */
    public interface ScriptCallback {
        void onResult(JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject args;
    private final ScriptCallback callback;
    private boolean deleted;

    /** @param json the script's argument object as JSON text; text that is no object counts as no arguments */
    public UZModuleContext(String json, ScriptCallback callback) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(json == null ? "{}" : json);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.args = parsed;
        this.callback = callback;
    }

    public JSONObject optJSONObject(String name) {
        return args.optJSONObject(name);
    }

    public String optString(String name) {
        return args.optString(name);
    }

    public String optString(String name, String fallback) {
        return args.optString(name, fallback);
    }

    public int optInt(String name, int fallback) {
        return args.optInt(name, fallback);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return args.optBoolean(name, fallback);
    }

    public void success(JSONObject ret, boolean delete) {
        send(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        send(ret, err, delete);
    }

    private void send(JSONObject ret, JSONObject err, boolean delete) {
        if (deleted || callback == null) {
            return;
        }
        deleted = delete;
        callback.onResult(ret, err, delete);
    }
}

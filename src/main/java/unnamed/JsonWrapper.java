package unnamed;

import org.json.JSONObject;

/** A JSON object written out whole by AdbJsonUtil.writeJsonValue. */
public final class JsonWrapper {
    public final JSONObject json;

    public JsonWrapper(JSONObject json) {
        this.json = json;
    }
}

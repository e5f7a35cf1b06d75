// Stand-in for the Facebook SDK's GraphUser: the /me answer of the stand-in Request.
package com.facebook;

import org.json.JSONObject;

public class GraphUser {
    private final JSONObject json;

    GraphUser(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id");
    }

    public Object getProperty(String name) {
        return json.opt(name);
    }
}

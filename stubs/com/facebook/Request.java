// Stand-in for the Facebook SDK's Graph Request: answers /me and /me/ids_for_business from the
// device account the session signed in with; a closed session gets an error, as the Graph API gives.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Callback callback;

    /**
     * The parameters and HTTP method are ignored here, unlike the SDK, which sends them with the
     * request.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "/me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                GraphUser user = null;
                try {
                    if (response.getError() == null) user = new GraphUser(new JSONObject(response.getRawResponse()));
                } catch (Exception e) {
                }
                callback.onCompleted(user, response);
            }
        });
    }

    private static String idOf(String seed) {
        return Long.toString(UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }

    Response run() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new IllegalStateException("An active access token must be used"));
        }
        try {
            String name = session.accountName;
            JSONObject json = new JSONObject();
            if ("/me".equals(graphPath)) {
                json.put("id", idOf("fb-user:" + name));
                json.put("name", name.contains("@") ? name.substring(0, name.indexOf('@')) : name);
                json.put("email", name);
            } else if ("/me/ids_for_business".equals(graphPath)) {
                JSONObject entry = new JSONObject();
                entry.put("id", idOf("fb-business:" + name));
                json.put("data", new JSONArray().put(entry));
            } else {
                return new Response(null, new IllegalArgumentException("Unknown path components: " + graphPath));
            }
            return new Response(json.toString(), null);
        } catch (Exception e) {
            return new Response(null, e);
        }
    }

    public void executeAsync() {
        // The answer is built at once on the calling thread with no network call, and only the
        // callback is posted to the main looper, whereas the SDK sends the request from a
        // background task.
        final Response response = run();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(response);
            }
        });
    }
}

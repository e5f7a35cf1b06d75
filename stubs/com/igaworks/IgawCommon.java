// Stand-in for the IGAWorks analytics SDK's session calls (com.igaworks.IgawCommon): logs and keeps each call.
package com.igaworks;

import android.content.Context;
import android.util.Log;

import com.igaworks.interfaces.DeferredLinkListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IgawCommon {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public static DeferredLinkListener deferredLinkListener;

    public static void record(String call) {
        Log.i("IGAWORKS", call);
        calls.add(call);
    }

    public static void startApplication(Context context) {
        record("startApplication");
    }

    public static void setDeferredLinkListener(Context context, DeferredLinkListener listener) {
        deferredLinkListener = listener;
        record("setDeferredLinkListener");
    }

    public static void startSession(Context context) {
        record("startSession");
    }

    public static void endSession() {
        record("endSession");
    }
}

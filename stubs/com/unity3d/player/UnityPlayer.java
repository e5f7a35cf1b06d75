// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). It runs no engine: it prints
// and keeps every UnitySendMessage so a run can read what the game was told, and keeps the lifecycle calls
// the activity hands it.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every UnitySendMessage as {object, method, arg}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());
    /** The calls the activity made on this player: pause, resume, quit, windowFocusChanged:b, configurationChanged, injectEvent. */
    public final List<String> calls = new ArrayList<>();
    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String object, String method, String arg) {
        System.out.println("UnitySendMessage " + object + "." + method + "(" + arg + ")");
        messages.add(new String[] {object, method, arg});
    }

    /** The player settings of the build; this build sets none. */
    public Bundle getSettings() {
        return settings;
    }

    public void pause() {
        calls.add("pause");
    }

    public void resume() {
        calls.add("resume");
    }

    public void quit() {
        calls.add("quit");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged:" + hasFocus);
    }

    public void configurationChanged(Configuration config) {
        calls.add("configurationChanged");
    }

    public boolean injectEvent(InputEvent event) {
        calls.add("injectEvent");
        return true;
    }
}

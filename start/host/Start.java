package host;

import android.app.Activity;

import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.rod.android.UnityPlayerNativeActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the game under Robolectric with a player's device, then makes the calls it
 * is given the way the Unity engine makes them, and prints what the game sends and shows.
 * Calls are separated by ';' and written name(arg,arg), "" for an empty text: a name calls the activity's
 * method; MocaaSDK.name calls the SDK's method for the activity with listeners that print what they hear;
 * controller.name calls the activity's lifecycle (pause, resume, stop, newIntent ...);
 * Class.name calls a static method of this package's host classes; wait(ms) idles.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.calls", String.join(";", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("Failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        UnityPlayerNativeActivity activity = GameHost.launch();
        settle();
        System.out.println("SDK initialized: push sender " + MocaaSDK.getSdk().getSettings().getPushSenderId()
                + ", device token \"" + MocaaSDK.getSdk().getSettings().getDeviceToken() + "\"");
        for (String call : System.getProperty("start.calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            System.out.println("> " + call);
            int open = call.indexOf('(');
            String name = open < 0 ? call : call.substring(0, open).trim();
            try {
                String[] args = open < 0 ? new String[0] : arguments(call.substring(open + 1, call.lastIndexOf(')')));
                if (name.equals("wait")) {
                    GameHost.idleFor(Long.parseLong(args[0]));
                } else if (name.startsWith("MocaaSDK.")) {
                    callSdk(activity, name.substring(9), args);
                } else if (name.startsWith("controller.")) {
                    GameHost.call(GameHost.controller, name.substring(11), args);
                } else if (name.contains(".")) {
                    GameHost.call(Class.forName("host." + name.substring(0, name.indexOf('.'))), name.substring(name.indexOf('.') + 1), args);
                } else {
                    Object value = GameHost.call(activity, name, args);
                    if (value != null) {
                        System.out.println("= " + value);
                    }
                }
            } catch (Exception e) {
                // The game's own exception, as the engine would see it, or a text that doesn't convert.
                System.out.println("Failed: " + (e.getCause() != null ? e.getCause() : e));
            }
            settle();
        }
    }

    /**
     * Calls MocaaSDK's public method as the game's code does: the launcher activity for each
     * Activity, a listener that prints what it hears for each listener, the given texts for the rest.
     */
    private static void callSdk(Activity activity, String name, String[] args) throws Exception {
        for (Method method : MocaaSDK.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            long given = Arrays.stream(types).filter(t -> t != Activity.class && !t.isInterface()).count();
            if (!method.getName().equals(name) || given != args.length) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0, next = 0; i < types.length; i++) {
                if (types[i] == Activity.class) {
                    values[i] = activity;
                } else if (types[i].isInterface()) {
                    values[i] = Proxy.newProxyInstance(types[i].getClassLoader(), new Class<?>[] {types[i]}, (proxy, heard, heardArgs) -> {
                        StringBuilder text = new StringBuilder(heard.getDeclaringClass().getSimpleName() + "." + heard.getName() + "(");
                        for (int j = 0; heardArgs != null && j < heardArgs.length; j++) {
                            text.append(j > 0 ? ", " : "").append(describe(heardArgs[j]));
                        }
                        System.out.println(text.append(')'));
                        return null;
                    });
                } else {
                    values[i] = GameHost.convert(types[i], args[next++]);
                }
            }
            Object value = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                System.out.println("= " + describe(value));
            }
            return;
        }
        throw new NoSuchMethodException("MocaaSDK." + name + " with " + args.length + " arguments");
    }

    /** A result as its own description, a list item by item. */
    private static String describe(Object value) throws Exception {
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(describe(item));
            }
            return items.toString();
        }
        try {
            return String.valueOf(value.getClass().getMethod("toResultDescription").invoke(value));
        } catch (NoSuchMethodException | NullPointerException e) {
            return String.valueOf(value);
        }
    }

    private static String[] arguments(String text) {
        List<String> args = new ArrayList<>();
        for (String arg : text.split(",", -1)) {
            arg = arg.trim();
            // "" is an empty text, and quotes keep spaces.
            args.add(arg.length() >= 2 && arg.startsWith("\"") && arg.endsWith("\"") ? arg.substring(1, arg.length() - 1) : arg);
        }
        return text.trim().isEmpty() ? new String[0] : args.toArray(new String[0]);
    }


    /** Lets the game's work finish: idles until nothing new has been shown for a second (15 s at most). */
    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        int seen = GameHost.unityMessages().size();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            GameHost.idleFor(100);
            GameHost.showStartedScreens();
            GameHost.printScreens();
            if (GameHost.unityMessages().size() != seen) {
                seen = GameHost.unityMessages().size();
                quietSince = System.currentTimeMillis();
            }
        }
        GameHost.printScreens();
    }
}

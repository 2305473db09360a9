/*
 * A runnable driver rather than a check. It starts AppActivity through the full lifecycle, replays
 * script-side calls read from a file on the engine thread and prints each call with its result. It
 * then renders the window to a PNG. invoke finds the class under three package prefixes and the
 * method by name, static modifier and argument count. convert turns each JSON value into the
 * parameter's primitive type or a string.
 */
package org.cocos2dx.javascript;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * The app's start on this host: builds AppActivity as Android does, then plays the engine's
 * script side from the file -Dapp.input names, one call a line ("Class.method [json args]", or
 * "wait N"), and writes what the window shows to target/app-window.png.
 * Run: mvn -q test -Dtest=AppMain -Dapp.input=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class AppMain {

    @Test
    public void run() throws Exception {
        AppTest.mountStorage();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().start().resume().visible().get();
        // Gives the activity's background start-up time before the worker thread is looked up by
        // name.
        EngineThread.waitMs(300);
        System.out.println("[app] AppActivity started, engine worker thread alive: "
                + findThread("check-message-coming"));
        String input = System.getProperty("app.input", "");
        // Without the property the call list is empty and only the screenshot is taken.
        List<String> lines = input.isEmpty() ? Collections.emptyList() : Files.readAllLines(new File(input).toPath());
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("[app] > " + line);
            if (line.startsWith("wait ")) {
                EngineThread.waitMs(Long.parseLong(line.substring(5).trim()));
                continue;
            }
            // Text before the first space is the target and the rest must be a JSON array; for
            // example Foo.bar [1,true] gives target Foo.bar with two arguments, and a line with no
            // space gets an empty list.
            int space = line.indexOf(' ');
            String target = space < 0 ? line : line.substring(0, space);
            JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
            // Each call runs on the engine thread, as the engine's own bridge calls would.
            Object result = EngineThread.call(() -> invoke(target, args));
            System.out.println("[app] < " + result);
        }
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has zero size, which createBitmap rejects, so each side is at
        // least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-window.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[app] window written to " + png.getAbsolutePath());
    }

    private static boolean findThread(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(name) && thread.isAlive()) return true;
        }
        return false;
    }

    /** Calls a public static method as the engine's reflection bridge does. */
    static Object invoke(String target, JSONArray args) throws Exception {
        // A target without a dot makes substring throw StringIndexOutOfBoundsException before any
        // lookup.
        int dot = target.lastIndexOf('.');
        String className = target.substring(0, dot);
        Class<?> type = null;
        // The name as given is tried first, then under the two app packages, so both AppActivity.x
        // and a fully qualified name resolve; the first class found wins.
        for (String prefix : new String[]{"", "org.cocos2dx.javascript.", "org.cocos2dx.lib."}) {
            try {
                type = Class.forName(prefix + className);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (type == null) throw new ClassNotFoundException(className);
        // Overloads are told apart only by argument count, so the first public static method in
        // getMethods order with that name and arity is invoked.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(target.substring(dot + 1)) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length()) {
                Class<?>[] params = method.getParameterTypes();
                Object[] values = new Object[params.length];
                for (int i = 0; i < params.length; i++) values[i] = convert(params[i], args.get(i));
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(target + " with " + args.length() + " arguments");
    }

    /**
     * Parses the value's string form for each primitive parameter and passes a String for anything
     * else. A JSON null therefore reaches a String parameter as "null", and non-numeric text for
     * an int throws NumberFormatException.
     */
    private static Object convert(Class<?> type, Object value) {
        String text = String.valueOf(value);
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        return text;
    }
}

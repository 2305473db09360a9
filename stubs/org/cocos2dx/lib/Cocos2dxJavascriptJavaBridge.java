/*
 * Stand-in for the cocos2d-x script engine: it cannot run the script side, so it prints each
 * script it is given on a line of its own, marked "[evalString] ", and keeps them for a run to read.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static int evalString(String value) {
        evaluated.add(value);
        System.out.println("[evalString] " + value);
        return 0;
    }
}

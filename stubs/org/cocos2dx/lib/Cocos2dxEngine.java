/*
 * Stand-in for the cocos2d-x engine's native side that receives video widget events: it prints
 * each event, marked "[videoEvent] index event", and keeps them for a run to read.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxEngine {

    public static final List<int[]> videoEvents = new CopyOnWriteArrayList<>();

    public static void videoEvent(int index, int event) {
        videoEvents.add(new int[]{index, event});
        System.out.println("[videoEvent] " + index + " " + event);
    }
}

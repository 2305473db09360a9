/*
 * Checks how AppActivity starts when it is the task root and when it is not. The first instance,
 * built by AppTest, shows a splash image, registers itself as the app activity and writes a model
 * file to the cache. It also starts a worker thread that must end when the activity is destroyed.
 * A second, non-root instance must set none of this up.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvabex.hetaogo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class AppActivityStartTest extends AppTest {

    @Test
    public void taskRootSetsUpSplashAndModel() throws Exception {
        ImageView splash = findSplash((ViewGroup) activity.getWindow().getDecorView());
        assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertSame(activity, AppActivity.getAppActivity());
        File model = new File(activity.getCacheDir(), "model.txt");
        // The model file appears asynchronously, so this polls up to 100 times at 10 ms, about one
        // second, before checking its size.
        for (int i = 0; i < 100 && !model.isFile(); i++) EngineThread.waitMs(10);
        assertTrue(model.length() > 10);
        assertNotEquals("", AppActivity.getLaunchTime());

        // The engine worker thread ends with the activity.
        Thread worker = ReflectionHelpers.getStaticField(AppActivity.class, "mHandlerThread");
        controller.pause().stop().destroy();
        worker.join(1000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void secondInstanceSetsNothingUp() {
        // Marked as not task root before create, so onCreate takes that branch.
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertSame(activity, AppActivity.getAppActivity());
        assertEquals(null, findSplash((ViewGroup) second.get().getWindow().getDecorView()));
        second.destroy();
    }

    /**
     * Depth-first search that returns the first ImageView in child order, or null when the tree
     * holds none.
     */
    private static ImageView findSplash(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) return (ImageView) child;
            if (child instanceof ViewGroup) {
                ImageView found = findSplash((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }
}

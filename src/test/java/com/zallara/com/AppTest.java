/*
 * Covers two start-up pieces without launching MainActivity: that the process lifecycle reaches
 * MyApplication's foreground callback, and that each view binding class inflates its layout and
 * exposes the views behind its fields.
 */
package com.zallara.com;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.zallara.com.databinding.ActivityInfoBinding;
import com.zallara.com.databinding.ActivityMainBinding;
import com.zallara.com.databinding.ActivitySplashBinding;
import com.zallara.com.databinding.ContentSplashBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void processStartReachesOnMoveToForeground() {
        Application app = AppTestSupport.reset();
        // The host step a device takes before Application.onCreate; Robolectric skips providers.
        if (!AppInitializer.getInstance(app).isEagerlyInitialized(ProcessLifecycleInitializer.class)) {
            // Attaching the provider runs its onCreate, which runs the eager initializers,
            // including the one that sets up ProcessLifecycleOwner; the check above keeps this
            // from running twice.
            new InitializationProvider().attachInfo(app, null);
        }
        // Starting an activity moves the process lifecycle to STARTED, which dispatches ON_START
        // to MyApplication.
        Robolectric.buildActivity(InfoActivity.class).setup();
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        assertTrue(AppTestSupport.logged("MyApplication", "onMoveToForeground: App moved to foreground.") > 0);
    }

    @Test
    public void bindingsInflateTheirLayouts() {
        // A context themed with R.style.AppTheme lets the layouts resolve theme attributes without
        // an activity.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(AppTestSupport.reset(), R.style.AppTheme));
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
        assertSame(main.getRoot(), main.drawerLayout);
        assertSame(main.startButton, main.getRoot().findViewById(R.id.start_button));
        ActivitySplashBinding splash = ActivitySplashBinding.inflate(inflater);
        assertSame(splash.timer, splash.getRoot().findViewById(R.id.timer));
        ActivityInfoBinding info = ActivityInfoBinding.inflate(inflater);
        assertSame(info.toolbar, info.getRoot().findViewById(R.id.toolbar));
        // The splash content layout inflates to a root with no children.
        assertTrue(ContentSplashBinding.inflate(inflater).getRoot().getChildCount() == 0);
    }
}

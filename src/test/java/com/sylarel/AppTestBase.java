package com.sylarel;

import com.sylarel.common.clock.ClockManager;
import com.sylarel.common.config.AppConfig;
import com.sylarel.common.db.DBManage;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app keeps static singletons (database helper, settings, alarm manager) that would outlive
 * one Robolectric application; each test drops them so the next starts as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void dropSingletons() throws Exception {
        DBManage.closeDB();
        setStatic(DBManage.class, "dbHelper");
        setStatic(AppConfig.class, "singleton");
        ClockManager.singleton = null;
    }

    private static void setStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, as a network callback arrives on it. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

package com.velnotec.pingbooster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.boost.AppSettings;
import app.boost.BoostApplication;

/**
 * Each test gets a new application; the settings' shared preferences are static, so they are
 * pointed at this test's application. AsyncTasks run at once on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BoostApplication app;

    @Before
    public void setUpApp() {
        app = (BoostApplication) RuntimeEnvironment.getApplication();
        new AppSettings(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next service start the app asked for, which must be of the given class. */
    protected Intent nextStartedService(Class<?> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}

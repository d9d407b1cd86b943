/*
 * Checks that ImmersiveMode.Apply sets the decor view's system UI flags only once the window has
 * focus, and that flags cleared afterwards stay cleared.
 */
package com.zennenex.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveModeTest {
    // ImmersiveMode's state is static and registers its listener once, so the cases run in order
    // on one activity.
    @Test
    public void applySetsFlagsOnFocusedWindowUntilSeen() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = controller.get();
        View decor = controller.get().getWindow().getDecorView();

        ImmersiveMode.Apply();
        // The window has no focus yet, so after 1.3 s nothing has been set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(0, decor.getSystemUiVisibility());

        controller.windowFocusChanged(true);
        // With focus, the flags are in place within 600 ms.
        ImmersiveMode.Apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(5894, decor.getSystemUiVisibility());

        // Cleared after they took effect, the flags stay 0 over the next 1.3 s, so Apply does not
        // keep putting them back.
        decor.setSystemUiVisibility(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(0, decor.getSystemUiVisibility());
    }
}

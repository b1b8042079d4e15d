/*
 * Checks that the launcher and every shape screen resolve a light theme under the notnight
 * qualifier and a dark one under night. It also checks that each screen sets the hide-navigation
 * flag again when its window regains focus.
 */
package com.dalvario.aquariumwatervolumecalculator;

import static com.dalvario.aquariumwatervolumecalculator.Shapes.open;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Day/night themes and immersive mode, on the launcher and every screen. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {

    private static boolean lightTheme(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        // resolveAttribute follows references here, and a true boolean comes back as non-zero
        // data.
        return value.data != 0;
    }

    private static void assertTheme(boolean light) {
        assertEquals(light, lightTheme(open(MainActivity.class)));
        for (Shapes shape : Shapes.ALL) {
            assertEquals(shape.screen.getSimpleName(), light, lightTheme(open(shape.screen)));
        }
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeTakesTheDarkTheme() {
        assertTheme(false);
    }

    @Test
    @Config(qualifiers = "notnight")
    public void dayModeTakesTheLightTheme() {
        assertTheme(true);
    }

    @Test
    public void immersiveModeIsReappliedOnRegainedFocus() {
        for (Shapes shape : Shapes.ALL) {
            Activity screen = open(shape.screen);
            View decor = screen.getWindow().getDecorView();
            // Clears all flags first, so only the focus callback can set them again.
            decor.setSystemUiVisibility(0);
            screen.onWindowFocusChanged(false);
            // Losing focus must not reapply anything.
            assertEquals(shape.screen.getSimpleName(), 0, decor.getSystemUiVisibility());
            screen.onWindowFocusChanged(true);
            // Only the hide-navigation bit is checked; other flags may be set with it.
            assertEquals(shape.screen.getSimpleName(), View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                    decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}

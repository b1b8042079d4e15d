/*
 * Clicks each launcher button in order, starts the activity from the intent that the click
 * recorded, and checks that screen's action-bar title and that its up arrow finishes it.
 */
package com.dalvario.aquariumwatervolumecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Listed in the launcher's child order; index 5, "Frustum Cone Volume", is the FlowerPot
     * screen.
     */
    private static final String[] TITLES = {"Cylinder Volume", "Barrel Volume", "Spherical Bowl Volume",
            "Cone Volume", "Cylinder Cone Volume", "Frustum Cone Volume", "Frustum Pyramid Volume",
            "Spherical Zone Volume"};

    @Test
    public void eachButtonOpensItsScreenWhoseUpArrowClosesIt() throws Exception {
        MainActivity launcher = Shapes.open(MainActivity.class);
        ViewGroup buttons = launcher.findViewById(R.id.screens);
        // Makes a missing or extra button fail the test instead of going unnoticed.
        assertEquals(TITLES.length, buttons.getChildCount());
        for (int i = 0; i < TITLES.length; i++) {
            buttons.getChildAt(i).performClick();
            // Robolectric does not launch the activity on startActivity; it records the intent,
            // and this takes the recorded intent off its queue.
            Intent started = shadowOf(launcher).getNextStartedActivity();
            Class<? extends AppCompatActivity> screen =
                    Class.forName(started.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
            AppCompatActivity opened = Robolectric.buildActivity(screen, started).setup().get();
            assertEquals(TITLES[i], opened.getSupportActionBar().getTitle());
            // android.R.id.home is the menu item id of the up arrow.
            shadowOf(opened).clickMenuItem(android.R.id.home);
            assertTrue(TITLES[i], opened.isFinishing());
        }
    }
}

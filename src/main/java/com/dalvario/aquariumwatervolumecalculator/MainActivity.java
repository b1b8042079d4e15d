/*
 * Inflates the launcher layout and makes the child at index i of its screens container start the
 * activity at SCREENS[i], so the layout's buttons and this array must keep the same order and
 * length.
 */
package com.dalvario.aquariumwatervolumecalculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: each button of activity_main opens the shape screen at its position. The manifest's
 * appTheme follows day/night through values-night.
 */
public class MainActivity extends AppCompatActivity {

    private static final Class<?>[] SCREENS = {Cylinder.class, Barrel.class, Bowl.class, Cone.class,
            CylinderCone.class, FlowerPot.class, FrustumPyramid.class, SphericalZone.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewGroup screens = findViewById(R.id.screens);
        // If the container has fewer children than SCREENS, getChildAt returns null and the wiring
        // throws.
        for (int i = 0; i < SCREENS.length; i++) {
            // Copied into a local because the lambda cannot capture the changing i.
            Class<?> screen = SCREENS[i];
            screens.getChildAt(i).setOnClickListener(view -> startActivity(new Intent(this, screen)));
        }
    }
}

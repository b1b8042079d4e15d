/*
 * One test per shape types known sizes in inches, the unit a freshly opened screen starts in, and
 * compares all four result lines as exact text. Trailing zeros are dropped, as in "68.7" and
 * "7000".
 */
package com.dalvario.aquariumwatervolumecalculator;

import static com.dalvario.aquariumwatervolumecalculator.Shapes.open;
import static com.dalvario.aquariumwatervolumecalculator.Shapes.text;
import static com.dalvario.aquariumwatervolumecalculator.Shapes.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sizes typed in inches give litres, cubic inches, US gallons and pounds on each screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** sizes: field id and keys, in pairs. */
    private static void assertVolume(Class<? extends Activity> shape, String litres, String cubic,
            String gallons, String pounds, Object... sizes) {
        Activity screen = open(shape);
        // sizes alternates an Integer field id and a key string; an odd count or a wrong type
        // throws before any assertion.
        for (int i = 0; i < sizes.length; i += 2) type(screen, (Integer) sizes[i], (String) sizes[i + 1]);
        assertEquals(litres + " litres", text(screen, R.id.tv_ans));
        assertEquals(cubic, text(screen, R.id.tv_ans2));
        assertEquals(gallons, text(screen, R.id.tv_ansGall));
        assertEquals(pounds, text(screen, R.id.tv_ansIbs));
    }

    @Test
    public void cylinder() {
        // 3141.59 is pi x 10^2 x 10.
        assertVolume(Cylinder.class, "51.53", "3141.59", "13.61", "113.62",
                R.id.tv_width, "10", R.id.tv_depth, "10");
    }

    @Test
    public void barrel() {
        // 8126.25 is pi x 20 / 3 x (2 x 12^2 + 10^2).
        assertVolume(Barrel.class, "133.27", "8126.25", "35.21", "293.85",
                R.id.tv_length, "12", R.id.tv_width, "10", R.id.tv_depth, "20");
    }

    @Test
    public void sphericalBowl() {
        // 4188.79 is 4/3 x pi x 10^3.
        assertVolume(Bowl.class, "68.7", "4188.79", "18.15", "151.48", R.id.tv_width, "10");
    }

    @Test
    public void cone() {
        // 3141.59 is pi x 10^2 x 30 / 3.
        assertVolume(Cone.class, "51.53", "3141.59", "13.61", "113.62",
                R.id.tv_width, "10", R.id.tv_depth, "30");
    }

    @Test
    public void cylinderCone() {
        // 3455.75 is pi x 10^2 x 10 plus pi x 10^2 x 3 / 3.
        assertVolume(CylinderCone.class, "56.68", "3455.75", "14.97", "124.98",
                R.id.tv_radius, "10", R.id.tv_height, "10", R.id.tv_height2, "3");
    }

    @Test
    public void frustumCone() {
        // 3066.19 is pi x 12 / 3 x (10^2 + 10 x 8 + 8^2).
        assertVolume(FlowerPot.class, "50.28", "3066.19", "13.28", "110.87",
                R.id.tv_top, "10", R.id.tv_bottom, "8", R.id.tv_depth, "12");
    }

    @Test
    public void frustumPyramid() {
        // 7000 is 30 / 3 x (100 + 400 + sqrt(100 x 400)).
        assertVolume(FrustumPyramid.class, "114.8", "7000", "30.33", "253.13",
                R.id.tv_length, "10", R.id.tv_length2, "20", R.id.tv_width, "10", R.id.tv_width2, "20",
                R.id.tv_depth, "30");
    }

    @Test
    public void sphericalZone() {
        // 2412.74 is pi x 6 / 6 x (3 x 10^2 + 3 x 12^2 + 6^2).
        assertVolume(SphericalZone.class, "39.57", "2412.74", "10.45", "87.26",
                R.id.tv_top, "10", R.id.tv_bottom, "12", R.id.tv_depth, "6");
    }
}

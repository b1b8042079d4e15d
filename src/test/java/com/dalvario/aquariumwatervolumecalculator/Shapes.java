/*
 * Describes the eight shape screens in the launcher's order, each with its input fields in the
 * order the tests type into them and the labels that show the length unit. It also drives the
 * screens as a user would: open runs a screen through Robolectric's full setup, type focuses a
 * field and clicks keypad buttons, and text reads any TextView.
 */
package com.dalvario.aquariumwatervolumecalculator;

import android.app.Activity;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** The eight shape screens with their fields and unit labels, and a person's way of typing. */
final class Shapes {

    final Class<? extends Activity> screen;
    final int[] fields;
    /**
     * Length-unit labels that UnitsTest expects to read "inches" or "cm".
     */
    final int[] units;

    private Shapes(Class<? extends Activity> screen, int[] fields, int... units) {
        this.screen = screen;
        this.fields = fields;
        this.units = units;
    }

    static final Shapes[] ALL = {
            new Shapes(Cylinder.class, new int[] {R.id.tv_width, R.id.tv_depth}, R.id.textView3, R.id.textView5),
            new Shapes(Barrel.class, new int[] {R.id.tv_length, R.id.tv_width, R.id.tv_depth},
                    R.id.textView3, R.id.textView5, R.id.textView7),
            new Shapes(Bowl.class, new int[] {R.id.tv_width}, R.id.textView5),
            new Shapes(Cone.class, new int[] {R.id.tv_width, R.id.tv_depth}, R.id.textView3, R.id.textView5),
            new Shapes(CylinderCone.class, new int[] {R.id.tv_radius, R.id.tv_height, R.id.tv_height2},
                    R.id.textView3, R.id.textView5, R.id.textView7),
            new Shapes(FlowerPot.class, new int[] {R.id.tv_top, R.id.tv_bottom, R.id.tv_depth},
                    R.id.textView3, R.id.textView5, R.id.textView7),
            new Shapes(FrustumPyramid.class,
                    new int[] {R.id.tv_length, R.id.tv_length2, R.id.tv_width, R.id.tv_width2, R.id.tv_depth},
                    R.id.textView3, R.id.textView5, R.id.textView7, R.id.textView8, R.id.textView9),
            new Shapes(SphericalZone.class, new int[] {R.id.tv_top, R.id.tv_bottom, R.id.tv_depth},
                    R.id.textView3, R.id.textView5, R.id.textView7),
    };

    /**
     * Index n holds the id of the key for digit n.
     */
    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Focuses the field, then presses a keypad key for each character: a digit, '.' or '<' (delete). */
    static void type(Activity screen, int field, String keys) {
        // Keys go to the field that last got focus, so focusing the field first sends the keys
        // here.
        screen.findViewById(field).requestFocus();
        for (char key : keys.toCharArray()) {
            // Any other character throws: 'a' gives DIGITS[49], which is out of range.
            int id = key == '.' ? R.id.button10 : key == '<' ? R.id.buttonDel : DIGITS[key - '0'];
            screen.findViewById(id).performClick();
        }
    }

    static String text(Activity screen, int id) {
        // Throws if the id is not in the layout or is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

/*
 * Switches units by clicking the btn_inches and btn_cm radio buttons. It checks the length labels,
 * the cubic label, and the stored boolean "system_of_unit" in the default preferences, which is
 * true for inches. It also checks that centimetre input is converted before the litres are worked
 * out.
 */
package com.dalvario.aquariumwatervolumecalculator;

import static com.dalvario.aquariumwatervolumecalculator.Shapes.open;
import static com.dalvario.aquariumwatervolumecalculator.Shapes.text;
import static com.dalvario.aquariumwatervolumecalculator.Shapes.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Inches or centimetres: one stored choice, shared by every screen. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    /** Each screen opens in the unit the one before it stored, the first in default_unit's. */
    @Test
    public void choiceRelabelsTheScreenAndIsSeenByTheNextOne() {
        boolean inches = true;
        for (Shapes shape : Shapes.ALL) {
            Activity screen = open(shape.screen);
            assertUnit(shape, screen, inches);
            // Clicks the unit that is not shown, so the expectation flips on each screen.
            screen.findViewById(inches ? R.id.btn_cm : R.id.btn_inches).performClick();
            inches = !inches;
            assertUnit(shape, screen, inches);
            // The fallback is the opposite of the expected value, so a missing key fails the check
            // instead of passing.
            assertEquals(inches, PreferenceManager.getDefaultSharedPreferences(screen)
                    .getBoolean("system_of_unit", !inches));
        }
    }

    private static void assertUnit(Shapes shape, Activity screen, boolean inches) {
        String name = shape.screen.getSimpleName();
        assertEquals(name, inches, ((RadioButton) screen.findViewById(R.id.btn_inches)).isChecked());
        assertEquals(name, !inches, ((RadioButton) screen.findViewById(R.id.btn_cm)).isChecked());
        for (int unit : shape.units) assertEquals(name, inches ? "inches" : "cm", text(screen, unit));
        assertEquals(name, inches ? "cubic inches" : "cubic cm", text(screen, R.id.cubic_volume));
    }

    /** 25.4 cm is 10 inches, so it gives the litres of 10 inches; the cubic line stays in cm. */
    @Test
    public void centimetresAreConvertedBeforeTheLitres() {
        for (Shapes shape : Shapes.ALL) {
            String name = shape.screen.getSimpleName();
            Activity screen = open(shape.screen);
            for (int field : shape.fields) type(screen, field, "10");
            String litres = text(screen, R.id.tv_ans);
            String cubicInches = text(screen, R.id.tv_ans2);

            screen.findViewById(R.id.btn_cm).performClick();
            // The click alone recomputes the litres line, because the same digits are now read as
            // centimetres.
            assertNotEquals(name, litres, text(screen, R.id.tv_ans));
            // Two deletes remove the "10" before 25.4 is typed.
            for (int field : shape.fields) type(screen, field, "<<25.4");
            assertEquals(name, litres, text(screen, R.id.tv_ans));
            assertNotEquals(name, cubicInches, text(screen, R.id.tv_ans2));
            // The choice is stored, so switching back makes the next screen in the loop open in
            // inches, the unit its first values are typed in.
            screen.findViewById(R.id.btn_inches).performClick();
        }
    }
}

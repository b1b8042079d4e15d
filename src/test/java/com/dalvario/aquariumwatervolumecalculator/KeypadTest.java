/*
 * Checks the keypad through Shapes.type on every shape screen: which field receives the keys, the
 * rules for the decimal point and delete, and how the result lines react to an empty or zero
 * field.
 */
package com.dalvario.aquariumwatervolumecalculator;

import static com.dalvario.aquariumwatervolumecalculator.Shapes.open;
import static com.dalvario.aquariumwatervolumecalculator.Shapes.text;
import static com.dalvario.aquariumwatervolumecalculator.Shapes.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keypad's rules, on every screen. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    @Test
    public void keysGoToTheFieldThatLastGotFocus() {
        for (Shapes shape : Shapes.ALL) {
            Activity screen = open(shape.screen);
            // Field i gets the distinct value i+1, so a key that lands in the wrong field shows up
            // as a mismatch.
            for (int i = 0; i < shape.fields.length; i++) type(screen, shape.fields[i], String.valueOf(i + 1));
            for (int i = 0; i < shape.fields.length; i++) {
                assertEquals(shape.screen.getSimpleName(), String.valueOf(i + 1), text(screen, shape.fields[i]));
            }
        }
    }

    @Test
    public void decimalPointOnlyOnceAndDeleteTakesTheLastCharacter() {
        for (Shapes shape : Shapes.ALL) {
            Activity screen = open(shape.screen);
            int field = shape.fields[0];
            // The second '.' is dropped, leaving "1.5"; the four deletes then remove its three
            // characters and one more, and that extra delete must leave the empty field as it is.
            type(screen, field, "1..5");
            assertEquals(shape.screen.getSimpleName(), "1.5", text(screen, field));
            type(screen, field, "<<<<");
            assertEquals(shape.screen.getSimpleName(), "", text(screen, field));
        }
    }

    @Test
    public void emptyOrZeroFieldClearsTheLitreLineOnly() {
        for (Shapes shape : Shapes.ALL) {
            String name = shape.screen.getSimpleName();
            Activity screen = open(shape.screen);
            for (int field : shape.fields) type(screen, field, "9");
            assertNotEquals(name, "", text(screen, R.id.tv_ans));
            String gallons = text(screen, R.id.tv_ansGall);

            // Deleting the only character empties the first field: the litres line clears, but the
            // gallons line keeps its previous value.
            type(screen, shape.fields[0], "<");
            assertEquals(name, "", text(screen, R.id.tv_ans));
            assertEquals(name, gallons, text(screen, R.id.tv_ansGall));
            type(screen, shape.fields[0], "9");
            assertNotEquals(name, "", text(screen, R.id.tv_ans));
            // Delete then 0 turns the "9" into "0", which clears the litres line just as an empty
            // field does.
            type(screen, shape.fields[0], "<0");
            assertEquals(name, "", text(screen, R.id.tv_ans));
        }
    }
}

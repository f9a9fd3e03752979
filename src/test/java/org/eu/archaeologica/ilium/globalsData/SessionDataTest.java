/*
 * Checks that the session-defaults screen writes the author, trench, area and sector typed into it
 * to the SessionData preferences when OK is pressed, and that a new instance of the screen reads
 * them back into its fields.
 */
package org.eu.archaeologica.ilium.globalsData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.eu.archaeologica.ilium.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionDataTest {

    @Test
    public void okKeepsTheSessionDefaultsAndReopeningShowsThem() {
        ActivityController<SessionData> controller = Robolectric.buildActivity(SessionData.class).setup();
        SessionData screen = controller.get();
        ((EditText) screen.findViewById(R.id.sessionEditTextFilledByAuthor)).setText("Ann");
        ((EditText) screen.findViewById(R.id.sessionEditTextTrench)).setText("T1");
        ((EditText) screen.findViewById(R.id.sessionEditTextArea)).setText("A2");
        ((EditText) screen.findViewById(R.id.sessionEditTextSector)).setText("S3");
        // OK both stores the fields and finishes the screen.
        screen.findViewById(R.id.okButton).performClick();
        assertTrue(screen.isFinishing());

        // Only the user and sector keys are read here; trench and area are proved through the
        // reopened screen instead.
        SharedPreferences prefs = screen.getSharedPreferences("SessionData", Context.MODE_PRIVATE);
        assertEquals("Ann", prefs.getString("user", null));
        assertEquals("S3", prefs.getString("sector", null));

        // A second, separate instance has to load the stored values on its own start-up.
        SessionData again = Robolectric.buildActivity(SessionData.class).setup().get();
        assertEquals("T1", ((EditText) again.findViewById(R.id.sessionEditTextTrench)).getText().toString());
        assertEquals("A2", ((EditText) again.findViewById(R.id.sessionEditTextArea)).getText().toString());
    }
}

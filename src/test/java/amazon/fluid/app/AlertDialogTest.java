package amazon.fluid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import amazon.fluid.R$id;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The confirmation dialogs: title, message and the given buttons are shown; a button runs its
 * listener and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialogTest {

    @Test
    public void buttonRunsItsListenerAndClosesTheDialog() {
        final int[] which = {0};
        final AlertDialog dialog = new AlertDialog.Builder(RuntimeEnvironment.getApplication())
                .setTitle("SD card removed")
                .setMessage("Insert the card again")
                .setPositiveButton("Download again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int button) {
                        which[0] = button;
                    }
                })
                .show();

        assertEquals("SD card removed", ((TextView) dialog.findViewById(R$id.f_alertTitle)).getText().toString());
        assertEquals("Insert the card again", ((TextView) dialog.findViewById(R$id.f_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R$id.f_button2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R$id.f_button3).getVisibility());

        dialog.findViewById(R$id.f_button1).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
        assertFalse(dialog.isShowing());
    }
}

/*
 * Calls PinDialog's prompt action through CordovaPage's bridge, works the AlertDialog it shows,
 * then polls for the callback. The exec itself returns nothing because the answer only comes once
 * the dialog is closed. The results show buttonIndex counting the listed buttons from 1 and giving
 * 0 on cancel, with input1 holding the typed text.
 */
package hu.prinono.phonegap.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.velrilin.eim_cl_and.CordovaPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinDialogTest {

    @Test
    public void promptReturnsButtonIndexAndTypedPin() throws Exception {
        CordovaPage page = CordovaPage.start();
        // Arguments are message, title and button labels; the result list is empty because the
        // answer waits for the dialog.
        assertTrue(page.exec("PinDialog", "prompt", "[\"Enter PIN\",\"PIN\",[\"Cancel\",\"Later\",\"OK\"]]").isEmpty());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText("1234");
        // With three labels the positive button is the third, so buttonIndex is 3.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<String> results = page.poll();
        assertEquals("PinDialog1 OK {\"buttonIndex\":3,\"input1\":\"1234\"}", results.get(0));
    }

    @Test
    public void cancelAndFirstButtonGiveTheirIndexes() throws Exception {
        CordovaPage page = CordovaPage.start();
        page.exec("PinDialog", "prompt", "[\"m\",\"t\",[\"Cancel\"]]");
        // Cancelling without any button gives index 0 and empty text.
        ShadowAlertDialog.getLatestDialog().cancel();
        assertEquals("PinDialog1 OK {\"buttonIndex\":0,\"input1\":\"\"}", page.poll().get(0));

        // Callback ids count up on each page, so this second call answers as PinDialog2; with the
        // single label "Cancel", the negative button gives index 1.
        page.exec("PinDialog", "prompt", "[\"m\",\"t\",[\"Cancel\"]]");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("PinDialog2 OK {\"buttonIndex\":1,\"input1\":\"\"}", page.poll().get(0));
    }
}

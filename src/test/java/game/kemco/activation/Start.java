package game.kemco.activation;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test: runs the launcher as the manifest declares it, prints what a user sees,
 * presses the dialog's button and prints that the launcher has finished.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        KemcoStartActivity launcher = Robolectric.buildActivity(KemcoStartActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog title:   " + shadowOf(dialog).getTitle());
        System.out.println("Dialog message: " + shadowOf(dialog).getMessage());
        System.out.println("Button:         " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Pressed the button; launcher finished: " + launcher.isFinishing());
    }
}

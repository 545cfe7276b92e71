package game.kemco.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Licence container, one per process. init keeps the launcher and its market, and authorize asks
 * the licence server whether this package is licensed for that market.
 */
public class KemcoContainer {
    private static KemcoContainer instance;
    private Activity activity;
    private boolean authorized;
    private Market market;

    public enum Market {
        Android, Kemco, Auto, Disabled, Both
    }

    public static synchronized KemcoContainer getInstance() {
        if (instance == null) {
            instance = new KemcoContainer();
        }
        return instance;
    }

    public void init(Activity activity, Market market) {
        this.activity = activity;
        this.market = market;
    }

    /**
     * False until the licence server has granted this install.
     */
    public boolean isAuthorized() {
        return this.authorized;
    }

    public void authorize() {
        onLicenseResponse(LicenseServer.isLicensed(this.activity.getPackageName(), this.market));
    }

    /**
     * The licence server's answer. A grant marks this install authorized and starts the launcher
     * again, whose next onStart goes on to the version check. A refusal shows a dialog whose quit
     * button, like cancelling it, finishes the launcher.
     */
    public void onLicenseResponse(boolean licensed) {
        this.authorized = licensed;
        final Activity launcher = this.activity;
        if (licensed) {
            launcher.startActivity(new Intent(launcher, launcher.getClass()));
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(launcher);
        dialog.setTitle(R.string.ka_licensing_title);
        dialog.setMessage(R.string.ka_unlicensed_dialog_body);
        dialog.setPositiveButton(R.string.ka_quit_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                launcher.finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                launcher.finish();
            }
        });
        dialog.create().show();
    }
}

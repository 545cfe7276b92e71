/*
 * Gates the start of the game. onStart reads the target activity class name and an authorization
 * mode from the application meta-data, and hands authorization to KemcoContainer. If the app is
 * already authorized, it runs a version check before opening the class named by startAct. The
 * version check posts app and OS version data to a server on an AsyncTask. In onPostExecute it
 * either launches startAct directly or shows an update dialog built from the reply. The fields me,
 * startAct, pacname and the version values are filled in onStart and app_version_check and read
 * later by the task, so onStart must run first.
 */
package game.kemco.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed._u6e8u6e6u6e4;

public class KemcoStartActivity extends Activity {
    /**
     * Set to 1 when the version check begins and to 2 each time control is handed to startAct; 0
     * is assigned just before the check is started.
     */
    private int appVersionCheck;
    private KemcoContainer kContainer;
    /**
     * Same object as this, assigned in onStart; app_version_check and the task's callbacks read
     * it, so they depend on onStart having run.
     */
    private Activity me;
    private final KemcoStartActivity myInstance = this;
    private boolean optionReturn;
    private String osVersion;
    /**
     * Package name sent to the server; when the multi_package_identifier meta-data exists it is
     * appended, e.g. package a.b with identifier X gives a.bX.
     */
    private String pacname;
    /**
     * Fully qualified class name read from the PlayMainActivity meta-data; every hand-off loads it
     * with Class.forName and starts it, finishing this activity if that fails.
     */
    private String startAct = "";
    private int versionCode;
    private String versionName;

    /**
     * Collects package, version and OS data, then either starts startAct at once when any lookup
     * failed, or queues the server check.
     */
    private void app_version_check() {
        this.appVersionCheck = 1;
        PackageManager pm = getPackageManager();
        this.pacname = this.me.getPackageName();
        // Stays set unless the meta-data lookup succeeds; then the version check on the server is skipped.
        boolean isException = true;
        try {
            try {
                // If metaData is null this throws a NullPointerException, which the outer catch
                // turns into "skip the server check".
                String identifier = this.me.getPackageManager().getApplicationInfo(this.me.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("multi_package_identifier");
                if (identifier != null) {
                    this.pacname = this.me.getPackageName() + identifier;
                }
                isException = false;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Runs even after the meta-data lookup threw NameNotFoundException; isException is
            // still true then, so the server check is skipped anyway.
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            this.versionName = info.versionName;
            this.versionCode = info.versionCode;
            this.osVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
            isException = true;
        }
        if (isException) {
            this.appVersionCheck = 2;
            try {
                startActivity(new Intent(this.myInstance, Class.forName(this.startAct, false, this.me.getClassLoader())));
            } catch (Exception e) {
                e.printStackTrace();
                this.me.finish();
            }
        } else {
            // The AsyncTask is created and executed from the main thread, as that class expects,
            // while the network call itself runs in doInBackground.
            runOnUiThread(new Runnable() {
                public void run() {
                    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                        String message;

                        protected String doInBackground(Void... params) {
                            // Fallback reply for a non-200 status, an empty body or any exception;
                            // onPostExecute compares against the same string, so every failed
                            // request leads straight to startAct.
                            String defaultMessage = _u6e8u6e6u6e4._۟ۦۥ(50);
                            HttpURLConnection urlConnection = null;
                            try {
                                URL uSetURL = new URL("https://app-vendor.example/smartphone_app_management/ver_check.php");
                                urlConnection = (HttpURLConnection) uSetURL.openConnection();
                                urlConnection.setRequestMethod("POST");
                                urlConnection.setUseCaches(false);
                                urlConnection.setDoInput(true);
                                urlConnection.setDoOutput(true);
                                urlConnection.setConnectTimeout(5000);
                                urlConnection.setReadTimeout(10000);
                                // Form fields are joined without URL encoding, and package_name is
                                // added when writing; closing the writer sends the body before
                                // connect and the status read.
                                String dataStr = "current_version=" + KemcoStartActivity.this.versionName + "&current_versioncode=" + Integer.toString(KemcoStartActivity.this.versionCode) + "&os_version=" + KemcoStartActivity.this.osVersion;
                                PrintWriter pw = new PrintWriter(urlConnection.getOutputStream());
                                pw.print(dataStr + "&package_name=" + KemcoStartActivity.this.pacname);
                                pw.close();
                                urlConnection.connect();
                                if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF8"));
                                    StringBuffer responseBuffer = new StringBuffer();
                                    String line;
                                    while (true) {
                                        line = in.readLine();
                                        if (line == null) {
                                            break;
                                        }
                                        responseBuffer.append(line + "\n");
                                    }
                                    in.close();
                                    // Every line gets a trailing newline and only the last one is
                                    // removed, e.g. body lines A and B give A, newline, B.
                                    this.message = responseBuffer.toString().replaceFirst("\n\\z", "");
                                } else {
                                    this.message = defaultMessage;
                                }
                                if (this.message == null) {
                                    this.message = defaultMessage;
                                } else if (this.message.equals("")) {
                                    this.message = defaultMessage;
                                }
                                urlConnection.disconnect();
                            } catch (Exception e) {
                                this.message = defaultMessage;
                                if (urlConnection != null) {
                                    urlConnection.disconnect();
                                }
                            }
                            // The returned value is ignored; onPostExecute reads the message field
                            // that this method set.
                            return "";
                        }

                        protected void onPostExecute(String msg) {
                            final String message = this.message;
                            Log.d(_u6e8u6e6u6e4._۟ۦۥ(1458), message);
                            // Three replies mean no update is offered: two fixed strings, one
                            // being the fallback, and the empty string. Any other reply opens the
                            // dialog.
                            if (message.equals(_u6e8u6e6u6e4._۟ۦۥ(1459)) || message.equals(_u6e8u6e6u6e4._۟ۦۥ(50)) || message.equals("")) {
                                KemcoStartActivity.this.appVersionCheck = 2;
                                try {
                                    KemcoStartActivity.this.startActivity(new Intent(KemcoStartActivity.this.myInstance, Class.forName(KemcoStartActivity.this.startAct, false, KemcoStartActivity.this.me.getClassLoader())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    KemcoStartActivity.this.me.finish();
                                }
                            } else {
                                KemcoStartActivity.this.me.runOnUiThread(new Runnable() {
                                    public void run() {
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(KemcoStartActivity.this.me);
                                        dialog.setTitle("アプリ更新");
                                        // The first character of the reply selects the dialog
                                        // form, and the rest is parsed as the URI to open. A first
                                        // character that matches neither form leaves a dialog with
                                        // only the title and the cancel listener.
                                        if (message.substring(0, 1).equals(_u6e8u6e6u6e4._۟ۦۥ(262))) {
                                            dialog.setMessage("本アプリは新しいバージョンが公開されています。プレイを続行するには最新版をインストールしてください。");
                                            // In this form the only button opens the URI, so the
                                            // game is not started from this dialog.
                                            dialog.setPositiveButton("ダウンロードする", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface d, int which) {
                                                    // cancel() fires the OnCancelListener below, so this
                                                    // activity finishes as the URI is opened; a failure
                                                    // to start the viewer is ignored.
                                                    d.cancel();
                                                    Intent intent = new Intent(_u6e8u6e6u6e4._۟ۦۥ(1418), Uri.parse(message.substring(1)));
                                                    try {
                                                        KemcoStartActivity.this.me.startActivity(intent);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                        } else if (message.substring(0, 1).equals(_u6e8u6e6u6e4._۟ۦۥ(1451))) {
                                            dialog.setMessage("本アプリは新しいバージョンが公開されています。最新版をダウンロードしますか？");
                                            dialog.setPositiveButton("する", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface d, int which) {
                                                    d.cancel();
                                                    Intent intent = new Intent(_u6e8u6e6u6e4._۟ۦۥ(1418), Uri.parse(message.substring(1)));
                                                    try {
                                                        KemcoStartActivity.this.me.startActivity(intent);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                            // This second form adds a button that continues to
                                            // startAct without cancelling the dialog.
                                            dialog.setNegativeButton("しない", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface d, int which) {
                                                    KemcoStartActivity.this.appVersionCheck = 2;
                                                    try {
                                                        KemcoStartActivity.this.startActivity(new Intent(KemcoStartActivity.this.myInstance, Class.forName(KemcoStartActivity.this.startAct, false, KemcoStartActivity.this.me.getClassLoader())));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        KemcoStartActivity.this.me.finish();
                                                    }
                                                }
                                            });
                                        }
                                        // Cancelling the dialog, including through d.cancel() in
                                        // the download buttons, finishes this activity.
                                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            public void onCancel(DialogInterface dialog) {
                                                KemcoStartActivity.this.me.finish();
                                            }
                                        });
                                        dialog.create().show();
                                    }
                                });
                            }
                        }
                    };
                    // doInBackground ignores its parameters.
                    task.execute(null, null, null);
                }
            });
        }
    }

    /**
     * Back finishes on press, and the matching release is consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return false;
        }
        return true;
    }

    protected void onPause() {
        // Finishing on every pause means that opening startAct or the download intent removes this
        // screen instead of leaving it behind.
        finish();
        super.onPause();
    }

    public void onStart() {
        super.onStart();
        // Replaces the process-wide default handler with one that hands every uncaught exception
        // on to the handler it replaces. It is installed again on each onStart.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
        Log.d(_u6e8u6e6u6e4._۟ۦۥ(1455), _u6e8u6e6u6e4._۟ۦۥ(1456));
        // Assigned before the try so that the catch below can call me.finish().
        this.me = this;
        try {
            // Missing meta-data or a missing authCode throws NullPointerException, which the catch
            // below turns into finishing the activity.
            Bundle aiBundle = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            this.startAct = aiBundle.getString("PlayMainActivity");
            String authcode = aiBundle.getString("authCode");
            // An authCode other than the five listed leaves market null, and onStart then does
            // nothing more: no authorization, no version check and no finish.
            KemcoContainer.Market market = null;
            if (authcode.equals("Android")) {
                market = KemcoContainer.Market.Android;
                Log.d(_u6e8u6e6u6e4._۟ۦۥ(1457), "Market.Android");
            } else if (authcode.equals("Kemco")) {
                market = KemcoContainer.Market.Kemco;
                Log.d(_u6e8u6e6u6e4._۟ۦۥ(1457), "Market.Kemco");
            } else if (authcode.equals("Auto")) {
                market = KemcoContainer.Market.Auto;
                Log.d(_u6e8u6e6u6e4._۟ۦۥ(1457), "Market.Auto");
            } else if (authcode.equals("Disabled")) {
                market = KemcoContainer.Market.Disabled;
                Log.d(_u6e8u6e6u6e4._۟ۦۥ(1457), "Market.Disabled");
            } else if (authcode.equals("Both")) {
                market = KemcoContainer.Market.Both;
                Log.d(_u6e8u6e6u6e4._۟ۦۥ(1457), "Market.Both");
            }
            if (market != null) {
                this.kContainer = KemcoContainer.getInstance();
                this.kContainer.init(this.myInstance, market);
                // When not yet authorized, authorize() takes over and onStart returns early; the
                // version check runs only from an onStart where isAuthorized() already holds.
                if (!this.kContainer.isAuthorized()) {
                    this.kContainer.authorize();
                    return;
                }
                this.optionReturn = true;
                this.appVersionCheck = 0;
                if (this.appVersionCheck == 0) {
                    app_version_check();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.me.finish();
        }
    }
}

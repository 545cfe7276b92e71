/*
 * Drives KemcoStartActivity under Robolectric, setting the package's meta-data before each launch
 * to choose its market, its game activity and its package suffix. Every first launch is refused,
 * because LicenseServer.isLicensed answers false, so launchGranted grants through
 * KemcoContainer.onLicenseResponse(true) and builds a second launcher from the intent that the
 * grant starts. The version-check tests start a VersionServer first and read the last form it
 * received. After each test, restore puts back the process's uncaught-exception handler, stops any
 * server and clears the container singleton, so no launcher or grant carries over into the next
 * test.
 */
package game.kemco.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The launcher as the manifest joins it: licence check, configuration errors, back and pause, and
 * the version check behind a granted licence.
 */
@RunWith(RobolectricTestRunner.class)
public class KemcoStartActivityTest {
    private static final String PACKAGE = "game.kemco.activation";
    /**
     * Kept so that restore can put it back, because uncaughtExceptionsStillReachTheProcessHandler
     * replaces the default handler.
     */
    private Thread.UncaughtExceptionHandler savedHandler;
    /**
     * Stays null unless a test calls startServer, which is why restore checks it before stopping.
     */
    private VersionServer server;

    @Before
    public void saveHandler() {
        this.savedHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restore() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(this.savedHandler);
        if (this.server != null) {
            this.server.stop();
        }
        // The container keeps its single instance in a private static field, and nulling it makes
        // the next getInstance build a fresh one without the earlier launcher or authorized flag.
        Field instance = KemcoContainer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void setMetaData(String key, String value) {
        // The launcher's settings (authCode, PlayMainActivity, multi_package_identifier) are read
        // from this bundle, so edits must happen before launch.
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(PACKAGE).applicationInfo.metaData;
        if (value == null) {
            metaData.remove(key);
        } else {
            metaData.putString(key, value);
        }
    }

    private static KemcoStartActivity launch() {
        // setup takes the activity through create, start and resume, so the licence check and its
        // dialog have already happened when this returns.
        return Robolectric.buildActivity(KemcoStartActivity.class).setup().get();
    }

    private void startServer(String... releases) throws Exception {
        // The JVM's trust-store path and password serve as the server's PKCS12 key store, so the
        // certificate the server presents is one the test's own trust store holds.
        this.server = new VersionServer(System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"), releases);
    }

    /**
     * Refused at first, then granted through the container's own handler: the launcher it starts
     * again runs the version check, with the background task run in line.
     */
    private static KemcoStartActivity launchGranted() {
        KemcoStartActivity refused = launch();
        KemcoContainer.getInstance().onLicenseResponse(true);
        Intent again = shadowOf(refused).getNextStartedActivity();
        assertEquals(KemcoStartActivity.class.getName(), again.getComponent().getClassName());
        ShadowAlertDialog.reset();
        // AsyncTask background work now runs on the calling thread, so the version request
        // finishes while the second launcher is set up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        KemcoStartActivity launcher = Robolectric.buildActivity(KemcoStartActivity.class, again).setup().get();
        // Runs results posted back to the main looper, so the game start or the update dialog
        // exists before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static void assertGameStarted(KemcoStartActivity launcher) {
        Intent game = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ExampleGameActivity.class.getName(), game.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void everyMarketShowsTheLicenceRefusalAndQuitFinishes() {
        for (String market : new String[]{"Android", "Kemco", "Auto", "Disabled", "Both"}) {
            setMetaData("authCode", market);
            // Resets the dialog tracker so that getLatestAlertDialog returns this market's dialog,
            // not the one from the previous pass.
            ShadowAlertDialog.reset();
            KemcoStartActivity launcher = launch();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // The market is the failure message, so a mismatch names the authCode value that
            // caused it.
            assertEquals(market, launcher.getString(R.string.ka_licensing_title), shadowOf(dialog).getTitle());
            assertEquals(launcher.getString(R.string.ka_unlicensed_dialog_body), shadowOf(dialog).getMessage());
            assertEquals(launcher.getString(R.string.ka_quit_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            assertFalse(KemcoContainer.getInstance().isAuthorized());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs anything the click posted to the main looper before finishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(market, launcher.isFinishing());
            assertNull(shadowOf(launcher).getNextStartedActivity());
        }
    }

    @Test
    public void cancellingTheLicenceRefusalFinishes() {
        KemcoStartActivity launcher = launch();
        // Cancelling goes through the OnCancelListener, which finishes the launcher just as the
        // quit button does.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void uncaughtExceptionsStillReachTheProcessHandler() throws Exception {
        // A one-element array lets the lambda store the throwable that the handler receives.
        Throwable[] caught = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> caught[0] = e);
        launch();
        RuntimeException crash = new RuntimeException("crash");
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        // Joining ensures the handler, which runs on the worker thread as it dies, has stored the
        // exception.
        worker.join();
        assertSame(crash, caught[0]);
    }

    @Test
    public void configErrors() {
        // With no authCode at all, the launcher is expected to finish at once.
        setMetaData("authCode", null);
        assertTrue(launch().isFinishing());

        // An authCode naming no market is expected to show no dialog, start nothing and leave the
        // launcher open.
        setMetaData("authCode", "Unknown");
        KemcoStartActivity launcher = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void backAndPauseFinish() {
        // Keeps the launcher open with no dialog, so the back key reaches the activity itself.
        setMetaData("authCode", "Unknown");
        KemcoStartActivity launcher = launch();
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(launcher.isFinishing());

        // This second launcher still sees the Unknown authCode set above, so it stays open until
        // paused.
        ActivityController<KemcoStartActivity> controller = Robolectric.buildActivity(KemcoStartActivity.class).setup();
        assertFalse(controller.get().isFinishing());
        controller.pause();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void upToDateReportsTheVersionAndStartsTheGame() throws Exception {
        // The newest code 1 equals the reported versioncode 1, and 1 < 1 is false, so the server
        // answers an empty body and no update is offered.
        startServer(PACKAGE + "=1,https://app-vendor.example/download");
        KemcoStartActivity launcher = launchGranted();
        Map<String, String> form = this.server.lastForm();
        assertEquals("1.0", form.get("current_version"));
        assertEquals("1", form.get("current_versioncode"));
        assertEquals(Build.VERSION.RELEASE, form.get("os_version"));
        assertEquals(PACKAGE, form.get("package_name"));
        assertGameStarted(launcher);
    }

    @Test
    public void multiPackageIdentifierIsAppendedToThePackageName() throws Exception {
        setMetaData("multi_package_identifier", "_jp");
        // With no releases, the server answers empty for every package, so only the posted form
        // matters here.
        startServer();
        launchGranted();
        assertEquals(PACKAGE + "_jp", this.server.lastForm().get("package_name"));
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() throws Exception {
        // The reported code 1 is below the newest code 2, so the server answers the download line,
        // which the launcher turns into the update dialog.
        startServer(PACKAGE + "=2,https://app-vendor.example/download");
        KemcoStartActivity launcher = launchGranted();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("アプリ更新", shadowOf(dialog).getTitle());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Cancelling the update dialog finishes the launcher without starting the game.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void noServerStillStartsTheGame() {
        // No server is listening, so the version request fails, and the game is still expected to
        // start.
        assertGameStarted(launchGranted());
    }

    @Test
    public void playMainActivityNamingNoClassFinishes() {
        // A class name that doesn't exist must neither start anything nor leave the launcher open.
        setMetaData("PlayMainActivity", "game.kemco.activation.NoSuchActivity");
        KemcoStartActivity launcher = launchGranted();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }
}

/*
 * Calls Utility's static checks against Robolectric's shadowed connectivity service, package
 * manager and application info, altering those shadows case by case. The cases cover network state
 * reporting, the signing certificate's digest, a CRC of the installed source file, detection of a
 * superuser package, the debuggable flag and three formatting helpers. Null-context calls are
 * checked beside the normal ones.
 */
package game.kemco.activation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed._u6e8u6e6u6e4;

/**
 * Utility's public calls: their rules, branches and error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void setNetwork(int type, NetworkInfo.State state) {
        // A null state gives the network type a null NetworkInfo, as if that network were absent.
        NetworkInfo info = state == null ? null : ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        shadowOf((ConnectivityManager) this.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, info);
    }

    @Test
    public void networkStates() {
        setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        setNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertTrue(Utility.check3G(this.app));
        assertEquals("CONNECTED", Utility.get3G(this.app));
        assertEquals("DISCONNECTED", Utility.getWifi(this.app));

        setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        setNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertFalse(Utility.check3G(this.app));
        assertEquals("DISCONNECTED", Utility.get3G(this.app));
        assertEquals("CONNECTED", Utility.getWifi(this.app));

        // With no info for either type, the result is DISCONNECTED; UNKNOWN is returned only for a
        // null context, as shown below.
        setNetwork(ConnectivityManager.TYPE_MOBILE, null);
        setNetwork(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(Utility.check3G(this.app));
        assertEquals("DISCONNECTED", Utility.get3G(this.app));
        assertEquals("DISCONNECTED", Utility.getWifi(this.app));

        assertFalse(Utility.check3G(null));
        assertEquals("UNKNOWN", Utility.get3G(null));
        assertEquals("UNKNOWN", Utility.getWifi(null));
    }

    /**
     * No certificate whose digest matches the fixed ones can be made, so the matching case is the
     * digest of the installed certificate itself.
     */
    @Test
    public void signatureDigests() throws Exception {
        // An arbitrary four-byte certificate replaces the package's signatures.
        Signature certificate = new Signature(new byte[]{1, 2, 3, 4});
        shadowOf(this.app.getPackageManager()).getInternalMutablePackageInfo(this.app.getPackageName()).signatures = new Signature[]{certificate};
        // The expected value is the SHA-256 of the bytes of the certificate's hex character
        // string, not of the raw certificate bytes.
        byte[] expected = MessageDigest.getInstance("SHA-256").digest(certificate.toCharsString().getBytes());
        assertArrayEquals(expected, Utility.getSignature(this.app));
        // This digest matches none of the fixed ones, so checkSignature answers false.
        assertFalse(Utility.checkSignature(this.app));
    }

    @Test
    public void crcOfTheSourceFile() throws Exception {
        // The activity is built but not set up; only its application info is needed.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        File apk = File.createTempFile("source", ".apk");
        byte[] bytes = "not really an apk".getBytes();
        Files.write(apk.toPath(), bytes);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        // Points sourceDir at the temp file, so the CRC covers exactly these bytes.
        this.app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals(crc.getValue(), Utility.checkCRCSelf(activity));

        apk.delete();
        // Once the file is gone, checkCRCSelf answers 0 instead of throwing.
        assertEquals(0, Utility.checkCRCSelf(activity));
    }

    @Test
    public void superUserAndDebugFlags() {
        assertFalse(Utility.hasSuperUser(this.app));
        PackageInfo su = new PackageInfo();
        su.packageName = "com.noshufou.android.su";
        su.applicationInfo = new ApplicationInfo();
        su.applicationInfo.packageName = su.packageName;
        // Installing a package with this name is enough to make hasSuperUser answer true.
        shadowOf(this.app.getPackageManager()).installPackage(su);
        assertTrue(Utility.hasSuperUser(this.app));

        assertFalse(Utility.isDebug(null));
        assertFalse(Utility.isDebug(this.app));
        shadowOf(this.app.getPackageManager()).getInternalMutablePackageInfo(this.app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(Utility.isDebug(this.app));
    }

    @Test
    public void formatting() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            Locale.setDefault(Locale.US);
            // Worked through: (24 + 13) * 60 + 4 = 2224 minutes, times 60000 is 133,440,000 ms,
            // plus 5000 is 133,445,000 ms. That is one day, 13 hours, 4 minutes and 5 seconds
            // after the epoch in UTC.
            assertEquals("January 2, 1970 13:04:05", Utility.timeToString(this.app, ((24 + 13) * 60 + 4) * 60000L + 5000));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
        // A null context gives an empty string rather than a time.
        assertEquals("", Utility.timeToString(null, 0));

        // The separator comes from the same string table that the code under test uses, so the
        // assertion doesn't depend on its text.
        String separator = _u6e8u6e6u6e4._۟ۦۥ(64);
        // Each byte is written as signed decimal followed by the separator, so -2 stays -2, not
        // 254.
        assertEquals("1" + separator + "-2" + separator, Utility.byteToString(new byte[]{1, -2}));
        // The expected 1569 is the same number as String.valueOf(12).hashCode(): 49 * 31 + 50.
        assertEquals(1569, Utility.hashcode(12));
    }
}

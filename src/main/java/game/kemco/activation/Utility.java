/*
 * Static helpers for the activation code: network state queries, a CRC32 over the installed APK,
 * and a SHA-256 of the first signing certificate compared with two fixed digests. There is also an
 * HTTP GET with an optional proxy taken from system properties, debug-flag and package checks, and
 * date and byte formatting. No method keeps state, and each takes the Context it needs. Many turn
 * exceptions into a fixed return value instead of throwing.
 */
package game.kemco.activation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.CRC32;

import unnamed._u6e8u6e6u6e4;

public final class Utility {
    /**
     * The two accepted SHA-256 digests; checkSignature passes when the app's digest equals either
     * one.
     */
    public static final byte[] kemco2021Signature = {-40, -19, 126, -100, -75, -117, 16, -11, -79, -3, -54, -115, -29, 80, -42, -88, 42, 80, -128, 12, 83, 98, -74, 85, 121, -92, -82, -110, 84, 107, -33, -72};
    public static final byte[] kemcoSignature = {23, 82, -32, 54, -117, -72, -40, 15, 39, 9, 1, 16, -85, 102, -41, 123, -123, 111, -79, -125, -47, -89, -4, -86, -100, 126, 37, -73, -80, 8, -26, 45};
    private static final String TAG = "KemcoActivation.Utility";

    /**
     * Returns true only when the mobile network is CONNECTED. Missing network info or any exception
     * yields false.
     */
    public static final boolean check3G(Context context) {
        try {
            ConnectivityManager connmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;
            // When there is no mobile network info, state stays DISCONNECTED and the method
            // returns false.
            NetworkInfo networkInfo = connmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                state = connmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            }
            if (state == NetworkInfo.State.CONNECTED) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * CRC32 of the APK at sourceDir. An IOException returns 0, which a caller cannot tell apart
     * from a file whose checksum is 0.
     */
    public static final long checkCRCSelf(Activity instance) {
        try {
            return getCRCValue(new File(instance.getApplicationContext().getApplicationInfo().sourceDir));
        } catch (IOException e) {
            Log.e(_u6e8u6e6u6e4._۟ۦۥ(1460), "CRCのチェックの際IOExceptionが発生しました");
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean checkSignature(Context c) {
        // A null from getSignature makes both Arrays.equals calls false, so a failed lookup reads
        // as a mismatch.
        if (Arrays.equals(getSignature(c), kemcoSignature)) {
            return true;
        }
        if (Arrays.equals(getSignature(c), kemco2021Signature)) {
            return true;
        }
        return false;
    }

    /**
     * Both decode and encode return their argument unchanged.
     */
    public static String decode(String data) {
        return data;
    }

    public static String encode(String data) {
        return data;
    }

    /**
     * Returns the mobile network state's name, e.g. CONNECTED. It gives DISCONNECTED when no info
     * exists and UNKNOWN on any exception.
     */
    public static final String get3G(Context context) {
        try {
            ConnectivityManager connmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;
            NetworkInfo networkInfo = connmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                state = connmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            }
            return state.name();
        } catch (Exception e) {
            e.printStackTrace();
            return NetworkInfo.State.UNKNOWN.name();
        }
    }

    /**
     * Feeds the file to CRC32 one byte at a time, with the buffered stream keeping reads from the
     * file in large blocks. The result is the unsigned 32-bit checksum widened to long.
     */
    private static final long getCRCValue(File f) throws IOException {
        CRC32 crc32 = new CRC32();
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
        while (true) {
            int b = bis.read();
            if (b == -1) {
                bis.close();
                return crc32.getValue();
            }
            crc32.update(b);
        }
    }

    /**
     * A proxy is used only when both system properties are set; the second is parsed as the port,
     * and a non-numeric value throws NumberFormatException outside the try.
     */
    private static final String getData(String url) {
        Proxy proxy = null;
        if (!(System.getProperty(_u6e8u6e6u6e4._۟ۦۥ(1426)) == null || System.getProperty(_u6e8u6e6u6e4._۟ۦۥ(1383)) == null)) {
            int port = Integer.parseInt(System.getProperty(_u6e8u6e6u6e4._۟ۦۥ(1383)));
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty(_u6e8u6e6u6e4._۟ۦۥ(1426)), port));
        }
        try {
            URL uSetURL = new URL(url);
            HttpURLConnection urlConnection = null;
            if (proxy != null) {
                urlConnection = (HttpURLConnection) uSetURL.openConnection(proxy);
            } else {
                urlConnection = (HttpURLConnection) uSetURL.openConnection();
            }
            urlConnection.setRequestMethod("GET");
            // Redirects are not followed, so a 3xx reply is not HTTP_OK and yields an empty
            // string.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();
            String responseData = "";
            if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF8"));
                StringBuffer responseBuffer = new StringBuffer();
                while (true) {
                    String line = in.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are joined with no separator, so line breaks in the body are lost.
                    responseBuffer.append(line);
                }
                in.close();
                responseData = responseBuffer.toString();
            }
            // Empty string for any non-200 status; the catch returns null for any exception.
            return responseData;
        } catch (Exception e) {
            return null;
        }
    }

    public static final String getIMEI(Context context) {
        return "dummyIMEI";
    }

    public static final String getIMSI(Context context) {
        return "dummyIMSI";
    }

    /**
     * With no signatures a digest is still returned, computed over zero bytes. Lookup or algorithm
     * failures return null.
     */
    public static byte[] getSignature(Context context) {
        String sign = "";
        try {
            PackageInfo giPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature counts; its char string is hashed as bytes in the platform
            // default charset.
            if (giPackageInfo.signatures.length > 0) {
                sign = giPackageInfo.signatures[0].toCharsString();
            }
            return MessageDigest.getInstance("SHA-256").digest(sign.getBytes());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same return values as get3G, for the Wi-Fi network.
     */
    public static final String getWifi(Context context) {
        try {
            ConnectivityManager connmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;
            NetworkInfo networkInfo = connmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                state = connmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            }
            return state.name();
        } catch (Exception e) {
            e.printStackTrace();
            return NetworkInfo.State.UNKNOWN.name();
        }
    }

    public static boolean hasSuperUser(Context context) {
        try {
            // The check is true when any installed package has that fixed name; absence throws
            // NameNotFoundException, which maps to false.
            if (context.getPackageManager().getApplicationInfo("com.noshufou.android.su", 0) != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int hashcode(int value) {
        // Hash of the decimal text, e.g. 12 gives "12".hashCode() = 49*31 + 50 = 1569.
        return String.valueOf(value).hashCode();
    }

    /**
     * A null context or unknown package yields false.
     */
    public static boolean isDebug(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager manager = context.getPackageManager();
        try {
            if ((manager.getApplicationInfo(context.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static final String timeToString(Context context, long time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // Long date in the context's locale, then a space and 24-hour time. format(Object)
            // accepts the Long as milliseconds, and any exception returns an empty string.
            DateFormat df_date = android.text.format.DateFormat.getLongDateFormat(context);
            DateFormat df_time = new SimpleDateFormat("HH:mm:ss");
            df_date.setCalendar(calendar);
            return df_date.format(time) + " " + df_time.format(time);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String byteToString(byte[] target) {
        StringBuffer buf = new StringBuffer();
        for (byte value : target) {
            // Each byte is written in signed decimal and followed by the same separator, even the
            // last byte, e.g. {-40, 16} gives -40, separator, 16, separator.
            buf.append(Byte.toString(value) + _u6e8u6e6u6e4._۟ۦۥ(64));
        }
        return buf.toString();
    }
}

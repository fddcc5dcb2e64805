/*
 * Tests LicenseChecker's input checks, its stored state in "evderixLicensePrefs", the alarm it
 * sets at expiry and its server answers, plus the library's sample screen. Each check passes a
 * Result and reads back the one outcome string. checkAgainst runs a local HttpServer that answers
 * /add with a given body and records each posted form. checkAt points the "evderix.licenseserver"
 * property at an address and always resets it to LicenseServerStub.start() afterwards, so later
 * plain checks go there.
 */
package evderix.triallicensinggdocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import evderix.finevolumev2.AppTestRunner;

/** The library's sample screen, and LicenseChecker's input, stored-expiry and server rules. */
@RunWith(AppTestRunner.class)
public class LicenseCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences saved = context.getSharedPreferences("evderixLicensePrefs", Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final List<String> posted = new ArrayList<>();

    /** Records the one result that a check reports. */
    private static final class Result implements LicenseListener {
        /**
         * Stays null if the check calls none of the three callbacks.
         */
        String value;

        public void onLicenseValid() { value = "valid"; }

        public void onLicenseInvalid() { value = "invalid"; }

        public void onLicenseError(String message) { value = "error: " + message; }
    }

    private String check(Integer version, String packageName) {
        Result result = new Result();
        new LicenseChecker(version, packageName, context).check(result);
        return result.value;
    }

    private String check() {
        return check(215, "evderix.finevolumev2");
    }

    /** Runs one check against a server of the test's own that answers with the given body. */
    private String checkAgainst(String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/add", exchange -> {
            // The form is saved as UTF-8 text so the tests can look for its fields.
            posted.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] bytes = body.getBytes("UTF-8");
            // The length must be sent before the body is written, and close ends the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            return checkAt("http://127.0.0.1:" + server.getAddress().getPort());
        } finally {
            server.stop(0);
        }
    }

    private String checkAt(String address) throws Exception {
        // The check is pointed at the given address through this system property.
        System.setProperty("evderix.licenseserver", address);
        try {
            return check();
        } finally {
            System.setProperty("evderix.licenseserver", LicenseServerStub.start());
        }
    }

    private static String deadServer() throws Exception {
        // Binding and then closing the socket leaves a port that nothing listens on, so any
        // connection there fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    private static int now() {
        // Seconds since the epoch, the unit the stored expiry uses.
        return (int) (System.currentTimeMillis() / 1000);
    }

    @Test
    public void sampleScreenShowsItsLayout() {
        Intent launch = Intent.makeMainActivity(new ComponentName(context, main.class));
        main screen = Robolectric.buildActivity(main.class, launch).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        LinearLayout layout = (LinearLayout) content.getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void badInputIsReportedBeforeAnyServerUse() throws Exception {
        // A valid expiry is stored first, to show that input errors are reported before it is
        // read.
        saved.edit().putInt("evderixLicenseExpiry", now() + 86400).commit();
        String result = check(0, "");
        // Both faults appear together in one message.
        assertTrue(result, result.startsWith("error: Invalid Data provided to license check: "));
        assertTrue(result.contains("Invalid Package Name. ") && result.contains("Invalid App version number. "));
        // A null version also counts as invalid.
        assertTrue(check(null, "evderix.finevolumev2").endsWith("Invalid App version number. "));
        // Neither a stored expiry nor the server was consulted, and nothing was saved.
        assertFalse(saved.getBoolean("evderixLicenseValid", false));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void storedExpiryIsDecidedWithoutTheServer() throws Exception {
        int expiry = now() + 86400;
        saved.edit().putInt("evderixLicenseExpiry", expiry).commit();
        // The dead server proves that a stored future expiry decides without any network call.
        assertEquals("valid", checkAt(deadServer()));
        assertTrue(saved.getBoolean("evderixLicenseValid", false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm fires 60 s after expiry, in milliseconds: an expiry of 1000 gives (1000 + 60)
        // × 1000 = 1,060,000.
        assertEquals((expiry + 60) * 1000L, alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC, alarm.type);
        // The action is "evderix.license.expired." followed by the package name.
        assertEquals("evderix.license.expired.evderix.finevolumev2", shadowOf(alarm.operation).getSavedIntent().getAction());

        // An expiry that passed 60 s ago is judged invalid and saved as such.
        saved.edit().putInt("evderixLicenseExpiry", now() - 60).commit();
        assertEquals("invalid", checkAt(deadServer()));
        assertFalse(saved.getBoolean("evderixLicenseValid", true));
    }

    @Test
    public void serverAnswers() throws Exception {
        // Valid: the expiry is saved and the alarm set; the form names the device and package.
        int expiry = now() + 7 * 86400;
        assertEquals("valid", checkAgainst("{\"valid\":true,\"expiry\":" + expiry + "}"));
        assertEquals(expiry, saved.getInt("evderixLicenseExpiry", 0));
        assertTrue(saved.getBoolean("evderixLicenseValid", false));
        assertEquals((expiry + 60) * 1000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        String form = posted.get(0);
        assertTrue(form, form.contains("packagename=evderix.finevolumev2") && form.contains("appversioncode=215")
                && form.contains("imei=" + new LicenseChecker(215, "x", context).getDeviceId()));
        // Clearing here lets the next cases show that they save nothing.
        saved.edit().clear().commit();

        // An error message wins over "valid" and nothing is saved.
        assertEquals("error: Server Error: try later", checkAgainst("{\"valid\":true,\"expiry\":" + expiry + ",\"errormessage\":\"try later\"}"));
        assertEquals(0, saved.getInt("evderixLicenseExpiry", 0));
        // A body that is not JSON yields its own error.
        assertEquals("error: Failed to generate JSON object from server", checkAgainst("<html>busy</html>"));
        String unreachable = checkAt(deadServer());
        assertTrue(unreachable, unreachable.startsWith("error: Local error: unable to connect to License Server: "));
        assertFalse(saved.contains("evderixLicenseValid"));

        // Refused by the stand-in: saved as invalid with no expiry.
        assertEquals("invalid", check());
        assertFalse(saved.getBoolean("evderixLicenseValid", true));
        // The default of -1 shows that 0 was written, not left absent.
        assertEquals(0, saved.getInt("evderixLicenseExpiry", -1));
    }
}

/*
 * Drives the Login activity end to end under Robolectric. Most tests talk to the LoginService
 * program, run once per class as a separate JVM on a free loopback port. Others use small
 * in-process HttpServer responders that answer every call with one fixed result. Tests reach Login
 * through three helpers called in this order: launch starts the manifest's launcher activity; open
 * also sets ExtraClass.URL, starts Firebase, fills both fields and supplies a location fix; tap
 * clicks Login and pumps the main looper until the progress dialog closes. After each test the
 * default time zone is restored and any responders are stopped.
 */
package com.application.bmc.shaiganflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Shared by every test in the class, and destroyed in stopLoginService.
     */
    private static Process service;
    private static String serviceUrl;
    /**
     * An instance field, so each test starts with an empty list, which stopResponders empties
     * again after the test.
     */
    private final List<HttpServer> responders = new ArrayList<>();
    /**
     * Read when the test instance is built, before fourFieldReplyPassesOnlyWhenDatedToday changes
     * the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** The stand-in login service, started by its README command on a free loopback port. */
    @BeforeClass
    public static void startLoginService() throws Exception {
        // The OS picks the port; the probe socket is closed at once, so the service can bind it.
        int port = freePort();
        // Runs LoginService.java with the source launcher of the JDK running the tests. Its
        // arguments are the port, the users file and the allowed app versions, here only "1.0";
        // its output goes to target/login-service.log.
        service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LoginService.java",
                String.valueOf(port), "stubs/users.txt", "1.0")
                .redirectErrorStream(true).redirectOutput(new java.io.File("target/login-service.log")).start();
        // LoginService's handler is bound to "/", so it answers any path; this path and the ?Wsdl
        // suffix matter only to Login.
        serviceUrl = "http://127.0.0.1:" + port + "/CrmApp/webservice/app_login.asmx?Wsdl";
        // Polls for up to 300 tries of 100 ms, about 30 seconds; the first connection that
        // succeeds returns, and try-with-resources closes that probe socket.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the login service did not start");
    }

    @AfterClass
    public static void stopLoginService() {
        service.destroy();
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    @After
    public void stopResponders() {
        for (HttpServer responder : responders) {
            // A delay of 0 stops the responder at once without waiting for open exchanges.
            responder.stop(0);
        }
    }

    /** Starts the launcher activity that the manifest names, as Android does. */
    private static Login launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest, so the cast to Login fails if the launcher is some
        // other activity.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (Login) Robolectric.buildActivity(activity, launcher).setup().get();
    }

    /** Login with both fields filled, after the host's part: Firebase started and a location fix. */
    private static Login open(String url, String id, String password) throws Exception {
        // ExtraClass.URL is static and stays set across tests, so each test sets it before
        // launching.
        ExtraClass.URL = url;
        // Registers and creates Firebase's init provider under this authority, so Firebase is
        // initialised before Login starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.application.bmc.shaiganflm.firebaseinitprovider");
        Login login = launch();
        ((EditText) login.findViewById(R.id.loginid)).setText(id);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
        Location fix = new Location("fused");
        fix.setLatitude(24.86);
        fix.setLongitude(67.01);
        // Calling onLocationChanged directly gives Login the fix it checks for; a test can clear
        // mLastLocation again to take it away.
        login.onLocationChanged(fix);
        return login;
    }

    /** Taps Login and waits until the call's progress dialog is gone. */
    private static Login tap(Login login) throws Exception {
        login.findViewById(R.id.loginb).performClick();
        // When a check fails before the call, the latest dialog is not a showing ProgressDialog,
        // so the loop below ends at once.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits up to 600 rounds of 50 ms, about 30 seconds. Each idle runs main-thread work
        // posted by the background call, such as the step that closes the dialog.
        for (int i = 0; i < 600 && progress instanceof ProgressDialog && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return login;
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(int button) {
        // The idle lets whatever the button's handler posts, such as starting an activity, run
        // before the test checks it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is closed on return, so nothing listens on this port;
            // serviceDownOrShortReplyIsAnError relies on that for a refused connection.
            return socket.getLocalPort();
        }
    }

    /** A few lines of HTTP that answer every call with the given login result. */
    private String respondWith(String result) throws Exception {
        HttpServer responder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        responder.createContext("/", exchange -> {
            // The SOAPAction and request body are ignored. SoapSerializationEnvelope.parse takes
            // Body's first element and then that element's first element, so the wrapper's name
            // doesn't matter and Result's text becomes the response.
            byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<R><Result>" + result + "</Result></R></soap:Body></soap:Envelope>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        responder.start();
        responders.add(responder);
        return "http://127.0.0.1:" + responder.getAddress().getPort() + "/";
    }

    @Test
    public void launcherOpensLoginWithItsViewsAndLocationClient() throws Exception {
        Login login = launch();
        assertNotNull(login.getSupportActionBar());
        assertTrue(login.findViewById(R.id.loginid) instanceof EditText);
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
        assertTrue(login.findViewById(R.id.remember) instanceof CheckBox);
        assertNotNull(login.findViewById(R.id.loginb));
        // The Google API client field is read by reflection; a non-null value shows Login built it
        // during setup.
        assertNotNull(ReflectionHelpers.getField(login, "mGoogleApiClient"));
    }

    @Test
    public void playServicesAreNotAvailableOnThisHost() throws Exception {
        // Robolectric has no Google Play services, so the check must report them as unavailable.
        assertFalse(Login.isPlayServicesAvailable(launch()));
    }

    @Test
    public void tapChecksIdPasswordNetworkAndFixInTurn() throws Exception {
        // The URL is never reached here, because each tap below stops at a check before any call
        // is made.
        Login login = open("http://127.0.0.1:9/", "", "");
        tap(login);
        // Checks run in this order: an empty id, then an empty password, then no network, then no
        // location fix; each stage fills in what the previous one lacked.
        assertEquals(" Enter your Logins ID ", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.loginid)).setText("flm1");
        tap(login);
        assertEquals(" Enter your Password ", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.password)).setText("secret1");

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the tap must stop with an alert rather than a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(login);
        assertEquals("Internet Connection Required", message());

        // Puts the saved network back, so that the missing fix is the only thing left to fail.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ReflectionHelpers.setField(login, "mLastLocation", null);
        tap(login);
        assertEquals("Gps Location Required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectingWithoutPermissionsAsksThenSendsADenialToSettings() throws Exception {
        Login login = launch();
        // With no permission granted, the connected callback must first explain why with the
        // "Background Location Access" dialog.
        login.onConnected(null);
        assertEquals("Background Location Access", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // Request code 20 must match the code given back to onRequestPermissionsResult below.
        assertEquals(20, request.requestCode);
        // containsAll allows Login to ask for more permissions than these five.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        // One DENIED entry is enough for Login to send the user to the app's settings page.
        login.onRequestPermissionsResult(20, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Should be Granted", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own package.
        assertEquals("package:com.application.bmc.shaiganflm", settings.getDataString());
    }

    @Test
    public void goodLoginStoresTheSessionAndOpensHome() throws Exception {
        // LoginService joins seven fields with "~": emp id, level id, mobile, name, its MM/dd/yyyy
        // hh:mm:ss a time, designation and group. The checks below expect Login to store each of
        // them under these keys, along with the login id and the remember choice.
        Login login = tap(open(serviceUrl, "flm1", "secret1"));
        SharedPreferences session = login.getSharedPreferences(ExtraClass.MyPREFERENCES, Context.MODE_PRIVATE);
        assertTrue(session.getBoolean("isLoginChecked", false));
        assertEquals("flm1", session.getString("LoginId", null));
        assertEquals("E101", session.getString("empid", null));
        assertEquals("3", session.getString("lvlId", null));
        assertEquals("03001234567", session.getString("mobileNumber", null));
        assertEquals("Ali Khan", session.getString("username", null));
        // Only the date part is checked, since the server's seconds differ from the test's.
        assertTrue(session.getString("serverDateTime", "").startsWith(new SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date())));
        assertTrue(session.getBoolean("isft", false));
        assertEquals("FLM", session.getString("designation", null));
        assertEquals("North", session.getString("group", null));

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Resolving the intent shows that HomeActivity is declared in the manifest.
        assertNotNull(login.getPackageManager().resolveActivity(home, 0));
        // A successful login closes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusalsShowTheirLoginFailedDialogs() throws Exception {
        // Each row holds an id, a password and the message expected. For example, flm1 with
        // "wrong" matches the user but fails the password check, so LoginService breaks out and
        // returns ERROR_WRONG_CREDENTIALS, which Login shows as "Invalid UserId or Password".
        String[][] refusals = {
                {"flm1", "wrong", "Invalid UserId or Password"},
                {"old1", "secret3", "UserId is not Active Contact Administrator"},
                {"dev1", "secret4", "Not allowed to login from this device"},
                {"sm1", "secret5", "Only FLM Or RSM Allowed"}};
        for (String[] refusal : refusals) {
            Login login = tap(open(serviceUrl, refusal[0], refusal[1]));
            assertEquals("Login Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            assertEquals(refusal[2], message());
            // A refused login keeps the login screen open.
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void versionNotAllowedOffersTheStorePage() throws Exception {
        Login login = open(serviceUrl, "flm1", "secret1");
        // "0.9" is not in the versions list "1.0" the service was started with, so it answers
        // "Application Version Not Allowed"; the negative button must then open the Play Store
        // page.
        login.VersionName = "0.9";
        tap(login);
        assertEquals("Unable to login", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.application.bmc.shaiganflm", store.getDataString());
    }

    @Test
    public void serviceDownOrShortReplyIsAnError() throws Exception {
        // A free port with nothing listening gives a refused connection, which must show the same
        // error as a reply that is too short.
        tap(open("http://127.0.0.1:" + freePort() + "/app_login.asmx", "flm1", "secret1"));
        assertEquals("Error Occurred", message());
        // Three "~" fields are too few; a reply needs at least the four checked below.
        tap(open(respondWith("E7~2~0300"), "flm1", "secret1"));
        assertEquals("Error Occurred", message());
    }

    @Test
    public void fourFieldReplyPassesOnlyWhenDatedToday() throws Exception {
        // 14:00 or later here, so that the login time's hour shows whether it is on the 24-hour clock.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Sets the zone so the local hour is 14. For example, at UTC hour 3 the offset is +11 and
        // the zone is GMT+11:00; at hour 20 it is -6, written GMT-06:00. The minutes stay as they
        // are in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour)));
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is taken in the new default zone, so it is the day before the date the device
        // now shows.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        // The four fields are emp id, level id, mobile and the server time; no name is sent, so
        // username must stay unset.
        Login today = tap(open(respondWith("E7~2~0300~" + day.format(new java.util.Date()) + " 09:30:00 AM"), "flm1", "secret1"));
        assertEquals(HomeActivity.class.getName(), shadowOf(today).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences session = today.getSharedPreferences(ExtraClass.MyPREFERENCES, Context.MODE_PRIVATE);
        assertEquals(day.format(new java.util.Date()), session.getString("serverDate", null));
        assertEquals("2", session.getString("lvlId", null));
        assertNull(session.getString("username", null));
        // Characters 11 and 12 of loginDateTime hold the hour. A value of 14 or more shows that it
        // comes from the device clock in 24-hour form, not from the server's 09:30 AM.
        assertTrue(Integer.parseInt(today.loginDateTime.substring(11, 13)) >= 14);

        Login otherDay = tap(open(respondWith("E7~2~0300~" + day.format(yesterday.getTime()) + " 09:30:00 AM"), "flm1", "secret1"));
        // A server date other than today's must stop the login with the clock message and keep the
        // screen open.
        assertEquals("Your Device Clock Date is Not Correct Please Change Your Date Time Setting to Current Date", message());
        assertFalse(otherDay.isFinishing());
    }
}

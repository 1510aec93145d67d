/*
 * Tests ExtraClass's static helpers against a real Robolectric activity. They cover the daily log
 * file, device details taken from Build, device ids that depend on the READ_PHONE_STATE permission
 * and on the SDK level, and log reports that are sent only through Gmail. Only ExtraClass is
 * called; the activity just supplies a Context, directories and a package manager.
 */
package com.application.bmc.shaiganflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.application.bmc.shaiganflm.Models.MobileDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ExtraClassTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh activity
     * that setup() has taken through its start-up callbacks.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void logAppendsToTheDaysFile() throws Exception {
        String path = ExtraClass.Log("first;", activity);
        // A second call on the same day must return the same path and append to it without a
        // separator, so the file ends up holding "first;second".
        assertEquals(path, ExtraClass.Log("second", activity));
        String day = new SimpleDateFormat("ddMMyyyy").format(new Date());
        // The log sits in a ShaiganFlm folder under the app's external cache directory, named with
        // the day's ddMMyyyy digits.
        assertEquals(new File(activity.getExternalCacheDir(), "ShaiganFlm/Logs_" + day + ".log").getPath(), path);
        assertEquals("first;second", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
    }

    @Test
    public void mobileDetailsComeFromBuild() {
        // ShadowBuild sets Build.MODEL and Build.MANUFACTURER for this test only.
        ShadowBuild.setModel("FieldPhone 7");
        ShadowBuild.setManufacturer("Maker");
        MobileDetails details = ExtraClass.getMobileDetails(activity);
        assertEquals("FieldPhone 7", details.getDeviceModel());
        assertEquals("Maker", details.getDeviceMenu());
        assertEquals(Build.VERSION.BASE_OS, details.getOsVersion());
        assertEquals(Build.VERSION.RELEASE, details.getRelease());
        assertEquals(Build.VERSION.SDK, details.getSdkVersion());
        assertEquals(Build.FINGERPRINT, details.getFingerPrint());
    }

    @Test
    public void deviceIdsNeedThePhoneStatePermission() {
        // Without the permission, both calls return an empty string rather than throwing.
        assertEquals("", ExtraClass.getImeiOfPhone(activity));
        assertEquals("", ExtraClass.getUniqueID(activity));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Two SIM slots, each with its own id, so that the joined form can be checked.
        shadowOf(telephony).setPhoneCount(2);
        shadowOf(telephony).setDeviceId("350000000000001");
        shadowOf(telephony).setDeviceId(0, "350000000000001");
        shadowOf(telephony).setDeviceId(1, "350000000000002");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        // At the SDK level this test otherwise runs with, getImeiOfPhone gives
        // Settings.Secure.ANDROID_ID and not a slot's device id.
        assertEquals("a1b2c3d4e5f60708", ExtraClass.getImeiOfPhone(activity));
        // SDK_INT is a static field, so the finally puts back the level the rest of the test
        // expects even when the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // At Android P the result is each slot's device id, in slot order, joined by a comma.
            assertEquals("350000000000001,350000000000002", ExtraClass.getImeiOfPhone(activity));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // Once the permission is granted the id is no longer empty; the test doesn't pin its
        // value.
        assertNotEquals("", ExtraClass.getUniqueID(activity));
    }

    @Test
    public void reportGoesToGmailWithTheFilesThatExist() {
        String log = ExtraClass.Log("entry", activity);
        // With no Gmail package installed, sendReport returns false and starts nothing.
        assertFalse(ExtraClass.sendReport(activity, "Logs", "text", Arrays.asList(log)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        shadowOf(activity.getPackageManager()).installPackage(gmail);
        // The second path names no file, so only the existing log should be attached.
        assertTrue(ExtraClass.sendReport(activity, "Logs", "text", Arrays.asList(log, log + ".missing")));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getPackage());
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The attachment goes through the app's FileProvider authority with a "logs" path and the
        // log's file name, never as a raw file path.
        assertEquals(Arrays.asList(Uri.parse("content://com.application.bmc.shaiganflm.fileprovider/logs/" + new File(log).getName())), attached);
        // Without this flag, Gmail could not read the content URI it is handed.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}

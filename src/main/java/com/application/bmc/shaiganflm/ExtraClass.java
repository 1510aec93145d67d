/*
 * Static helpers for a device-side CRM client. They keep the shared-preferences name and server
 * base addresses, append text to a daily log file in the app's external cache, and copy build
 * properties into a MobileDetails. Others read device identifiers, open a mail chooser with
 * attached files, and check whether the internet can be reached. The methods share no state and
 * need no call order, and a path returned by Log is the kind of entry sendReport's file list
 * expects.
 */
package com.application.bmc.shaiganflm;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.application.bmc.shaiganflm.Models.MobileDetails;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ExtraClass {
    /**
     * These are public static and not final, so any caller can reassign them at runtime and every
     * later read sees the new value.
     */
    public static String MyPREFERENCES = "appsetForShaiganFlm";
    public static String URL = "https://crm.example/CrmApp/webservice/app_login.asmx?Wsdl";
    public static String url = "https://api.crm.example/";
    public static String urlCall = "https://crm.example/CrmApp/webservice/";
    public static String urlCallForFileLoading = "https://crm.example/CrmApp/";

    public static boolean isOk = false;

    /**
     * Writes data exactly as given, adding no newline or timestamp. Returns the log path on
     * success, an empty string if the write fails, or null if the directory can neither be found
     * nor created.
     */
    public static String Log(String data, Activity activity) {
        File file = new File(activity.getExternalCacheDir() + "/ShaiganFlm");
        if (file.exists() || file.mkdirs()) {
            // One file per day in the default locale and time zone, named Logs_ddMMyyyy.log, so
            // all calls on the same day share a file.
            String dateString = new SimpleDateFormat("ddMMyyyy").format(new Date());
            String fileName = "Logs_" + dateString + ".log";
            File fileLog = new File(file.getPath() + File.separator + fileName);
            // Opened in append mode, so earlier entries are kept; try-with-resources closes the
            // writer on both paths.
            try (FileWriter fileWriter = new FileWriter(fileLog, true)) {
                fileWriter.append(data);
                fileWriter.flush();
                return fileLog.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }
        return null;
    }


    /**
     * Reads only static Build fields, so repeated calls on one device give the same values.
     */
    public static MobileDetails getMobileDetails(Activity act) {
        MobileDetails mb = new MobileDetails();

        String deviceModel = Build.MODEL;
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        String device = Build.DEVICE;
        String product = Build.PRODUCT; // product
        String hardware = Build.HARDWARE;
        String sdkVersion = Build.VERSION.SDK;
        // BASE_OS exists only from API 23, so older devices store an empty string as the OS
        // version.
        String baseOS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Build.VERSION.BASE_OS : "";
        String release = Build.VERSION.RELEASE;
        String buildNumber = Build.VERSION.INCREMENTAL;
        String host = Build.HOST;
        String fingerPrint = Build.FINGERPRINT;
        String board = Build.BOARD;

        mb.setDeviceModel(deviceModel);
        mb.setDeviceMenu(manufacturer);
        mb.setDevice(device);
        mb.setBrand(brand);
        mb.setProduct(product);
        mb.setHardware(hardware);
        mb.setOsVersion(baseOS);
        mb.setRelease(release);
        mb.setBuildNumber(buildNumber);
        mb.setHost(host);
        mb.setFingerPrint(fingerPrint);
        mb.setBoard(board);
        mb.setSdkVersion(sdkVersion);

        return mb;
    }

    /**
     * Without READ_PHONE_STATE this returns an empty string at once, before the "no imei" fallback
     * is reached.
     */
    public static String getImeiOfPhone(Activity act) {
        String imei = "";
        if (ActivityCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int deviceSize = telephonyManager.getPhoneCount();

            // From Android 10 the device ids are closed to ordinary apps, so there, as with a null id
            // for the default slot, ANDROID_ID is used instead of the per-slot ids.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && telephonyManager.getDeviceId() != null) {
                // On API 23 to 28, one id per slot is joined with commas, for example two slots
                // give "id0,id1"; the last slot gets no trailing comma.
                for (int i = 0; i < deviceSize; i++) {
                    if (i == (deviceSize - 1))
                        imei += telephonyManager.getDeviceId(i);
                    else
                        imei += telephonyManager.getDeviceId(i) + ",";
                }

            } else {
                imei = Settings.Secure.getString(act.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } else {
            // Below API 23 only the single default device id is read.
            imei = telephonyManager.getDeviceId();
        }

        // A null or empty result from any branch, such as a null ANDROID_ID, is replaced by "no
        // imei".
        if (imei == null || imei.equals(""))
            imei = "no imei";
        return imei;
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    static String getUniqueID(Activity act) {
        if (ActivityCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
        byte[] wvId = null;
        try {
            MediaDrm wvDrm = new MediaDrm(WIDEVINE_UUID);
            wvId = wvDrm.getPropertyByteArray("deviceUniqueId");
            wvDrm.release();
        } catch (Exception e) {
            return null;
        }
        return Arrays.toString(wvId);
    }

    /**
     * Recipients are fixed, and only the subject, text and attachments vary. Returns true once the
     * chooser is started, and an ActivityNotFoundException from startActivity reaches the caller.
     */
    public static boolean sendReport(Context context, String subject, String text, List fileList) throws ActivityNotFoundException {
        String[] to = {"support@mail.example"};
        String[] cc = {"developer@mail.example"};

        try {
            PackageManager manager = context.getPackageManager();
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("message/rfc822");
            // Throws NameNotFoundException when Gmail is not installed
            manager.getPackageInfo(
                    "com.google.android.gm", PackageManager.GET_META_DATA);
            // Pinning the package limits the chooser to that one mail app, whose presence the
            // check above has just confirmed.
            emailIntent.setPackage("com.google.android.gm");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_CC, cc);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);

            // Each entry's toString is used as a file path; missing files are silently skipped, so
            // the list may be empty.
            if (fileList != null) {
                ArrayList uris = new ArrayList<>();
                for (int i = 0; i < fileList.size(); i++) {
                    File file = new File(fileList.get(i).toString());
                    if (file.exists()) {
                        // getUriForFile throws IllegalArgumentException if no provider with this
                        // authority covers the file.
                        uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
                    }
                }

                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // Without this read grant the receiving app could not open the content URIs.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(Intent.createChooser(emailIntent, "Send Log File"));
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // This path is reached when Gmail is missing; no chooser is shown and false is
            // returned.
            return false;
        }
    }

    /**
     * Does blocking network I/O, so it must run off the main thread. Returns true only for HTTP
     * 200, and any IOException, including the 10 s connect timeout, gives false.
     */
    public static boolean isInternetWorking() {
        boolean success = false;
        try {
            URL url = new URL("https://google.com");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.connect();
            success = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }
}

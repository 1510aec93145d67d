/*
 * Runs the login screen. It checks that an ID and password were typed, that the network is up and
 * that a device location is known, then sends these with device details to a SOAP web service on a
 * worker thread. A reply that names a refusal becomes a Handler message code and is shown as a
 * dialog on the UI thread. Any other reply is split on "~", its parts are stored in shared
 * preferences and HomeActivity is started. A Google API client is built in onCreate, connected in
 * onStart and torn down in onStop, and it feeds fused location updates into mLastLocation, which
 * the login click reads.
 */
package com.application.bmc.shaiganflm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.application.bmc.shaiganflm.NetworkUtils.ConnectionDetector;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Acts as its own click listener, Google API connection callbacks and location listener, so every
 * callback below reads and writes the same instance fields.
 */
public class Login extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        LocationListener,
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {
    ConnectionDetector cd;
    /**
     * Mirrors the remember checkbox and is saved as isLoginChecked only on a successful login.
     */
    Boolean iskeepLogin = false;
    Button loginb, subl;
    EditText loginid, pass;
    CheckBox remember;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "appsetForPharma";
    //=======================================================Location Variables =======================================
    private Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    SharedPreferences.Editor editor;
    String deviceId;
    /**
     * Location request tuning in milliseconds and metres: updates about every 7 s, never faster
     * than every 2.5 s, and only after a move of at least 3 m.
     */
    private static int UPDATE_INTERVAL = 7000;
    private static int FATEST_INTERVAL = 2500;
    private static int DISPLACEMENT = 3;
    private static final String TAG = Login.class.getSimpleName();
    Boolean isInternetPresent = false;
    /**
     * Sent as AppVersion, and keeps this placeholder when the package lookup in onCreate throws.
     */
    String VersionName = "not available";
    String deviceName;
    String deviceMan;
    int sdkVersion;
    //===================================================================================================================
    String fcmToken = "";
    /**
     * Sent joined by a comma, so 1.5 and 2.25 go out as "1.5,2.25". Both are set from
     * mLastLocation just before checkForLogin runs.
     */
    double latitude = 0.0, longitude = 0.0;
    String loginDateTime, IMEI_Number_Holder;
    //-------------------------------- ws methods and action----------
    private static String NAMESPACE = "http://www.soapservice.example/";
    private static String METHOD_NAME = "AllowLoginWithExtraDetailsForManagerNew";
    /**
     * The SOAP action is the namespace followed directly by the method name.
     */
    private static String SOAP_ACTION = NAMESPACE + METHOD_NAME;

    //--------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginb = findViewById(R.id.loginb);
        loginid = findViewById(R.id.loginid);
        pass = findViewById(R.id.password);
        remember = findViewById(R.id.remember);
        // The same preferences handle is read here for the cached token and later written by
        // checkForLogin.
        sharedpreferences = getSharedPreferences(ExtraClass.MyPREFERENCES, Context.MODE_PRIVATE);

        fcmToken=sharedpreferences.getString("firebaseToken","");

        // The client and request are built whenever checkPlayServices returns true. When it
        // returns false, mGoogleApiClient stays null and onStart skips connecting.
        if (checkPlayServices()) {
            buildGoogleApiClient();
            createLocationRequest();
        }

        // Keeps iskeepLogin equal to the checkbox state. The value only matters when a successful
        // login writes it to preferences.
        remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (remember.isChecked() == true) {
                    iskeepLogin = true;


                } else {
                    iskeepLogin = false;

                }

            }
        });

        Context context = getApplicationContext();
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            PackageInfo info = manager.getPackageInfo(packageName,0);
            VersionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // ANDROID_ID is the value the request sends under MacAddress.
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        deviceName = android.os.Build.MODEL;
        deviceMan = android.os.Build.MANUFACTURER;
        sdkVersion = android.os.Build.VERSION.SDK_INT;


        loginb.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {


        if (view.getId() == R.id.loginb) {


            // Checks run in the order ID, password, network, location, and the first failure shows
            // its message and stops. The ID check uses the untrimmed text, while the request sends
            // it trimmed.
            if ((!loginid.getText().toString().equals(""))) {


                if (!pass.getText().toString().equals("")) {


                    cd = new ConnectionDetector(this);
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {


                        try {

                            // Requests updates again in case onConnected skipped them, then takes
                            // the last known fix. Any exception from either call is printed, and
                            // whatever mLastLocation already held is used.
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Replaces the token cached in preferences with a fresh one for this
                        // request, once one has been generated.
                        String token = FirebaseInstanceId.getInstance().getToken();
                        if (token != null) fcmToken = token;

                        // Without any fix, either from onLocationChanged or getLastLocation, no
                        // login request is made.
                        if (mLastLocation != null) {

                            // "HH" is the 24-hour field, so 14:05:09 is sent as "14:05:09".
                            loginDateTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                            latitude = mLastLocation.getLatitude();
                            longitude = mLastLocation.getLongitude();
                            // Above Build.VERSION_CODES.P the ID comes from ExtraClass.getUniqueID
                            // and is reshaped, with brackets removed and commas turned into "~",
                            // so an input of [x,y] becomes x~y.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                IMEI_Number_Holder = ExtraClass.getUniqueID(this);
                                IMEI_Number_Holder = IMEI_Number_Holder.replace("[", "");
                                IMEI_Number_Holder = IMEI_Number_Holder.replace("]", "");
                                IMEI_Number_Holder = IMEI_Number_Holder.replace(",", "~");

                            } else {
                                IMEI_Number_Holder = ExtraClass.getImeiOfPhone(this);
                            }


                            // checkForLogin reads the date, coordinates and ID fields assigned
                            // just above, so they must be set before this call.
                            checkForLogin();
                        } else {
                            Toast.makeText(this, "Gps Location Required", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        showDialog("Internet Connection Required");
                    }
                } else {
                    Toast.makeText(this, " Enter your Password ", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, " Enter your Logins ID ", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /****************************************
     * Check for Login
     ****************************************/
    private void checkForLogin()

    {

        // Shows a non-cancellable spinner, then runs the SOAP call on a new thread, since Android
        // does not allow network work on the UI thread. Outcomes reach the screen through mHandler
        // and mHandlerError.
        final ProgressDialog progDailog = ProgressDialog.show(this, "Checking", "Please wait...", true);
        new Thread() {
            public void run() {
                //===================web service call=====================================
                try {
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                    // Only the user name is trimmed; the password is sent exactly as typed.
                    request.addProperty("userName", loginid.getText().toString().trim());
                    request.addProperty("Password", pass.getText().toString());
                    request.addProperty("GCM_Token", fcmToken);
                    request.addProperty("AppVersion", VersionName);
                    request.addProperty("location", latitude + "," + longitude);
                    request.addProperty("MacAddress", deviceId);
                    request.addProperty("CreateDateTime", loginDateTime);
                    request.addProperty("ModelNumber", deviceName + " " + deviceMan + " " + sdkVersion);
                    request.addProperty("IMEI", IMEI_Number_Holder);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // The transport timeout is 120000 ms, two minutes.
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(ExtraClass.URL, 120000);

                    List<HeaderProperty> headerList = new ArrayList<>();
                    // Asks the server to close the connection after this single exchange.
                    headerList.add(new HeaderProperty("Connection", "close"));

                    androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                    // The reply is read as one primitive string. A null reply skips all handling,
                    // so only the spinner is dismissed.
                    SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

                    if (result != null) {
                        String loginResult = result.toString();

                        // These are the known refusal strings, and each one maps to a Handler
                        // code. NotAllowed and ERROR_WRONG_CREDENTIALS share 0, and both role
                        // strings share 1. Only notactive has no branch of its own and falls
                        // through to code 2.
                        if (loginResult.equals("NotAllowed") ||
                                loginResult.equals("onlyrole5role4ftmallowed") ||
                                loginResult.equals("onlyrole6allowed") ||
                                loginResult.equals("notactive") ||
                                loginResult.equals("NotAuthorized") || loginResult.equals("ERROR_FLM_OR_RSM_LOGIN_ONLY") || loginResult.equals("ERROR_WRONG_CREDENTIALS")
                                || loginResult.equals("DeviceAlreadyRegistered")
                                || loginResult.equals("Application Version Not Allowed")
                        ) {
                            if (loginResult.equals("NotAllowed") || loginResult.equals("ERROR_WRONG_CREDENTIALS")) {


                                mHandler.sendEmptyMessage(0);

                            } else if (loginResult.equals("onlyrole5role4ftmallowed")) {

                                mHandler.sendEmptyMessage(1);
                            } else if (loginResult.equals("onlyrole6allowed")) {


                                mHandler.sendEmptyMessage(1);
                            } else if (loginResult.equals("NotAuthorized")) {

                                mHandler.sendEmptyMessage(7);
                            } else if (loginResult.equals("ERROR_FLM_OR_RSM_LOGIN_ONLY")) {

                                mHandler.sendEmptyMessage(5);

                            } else if (loginResult.equals("DeviceAlreadyRegistered")) {

                                mHandler.sendEmptyMessage(6);

                            } else if (loginResult.equals("Application Version Not Allowed")) {

                                mHandler.sendEmptyMessage(8);
                            } else {


                                mHandler.sendEmptyMessage(2);
                            }

                        } else {


                            // Any other reply counts as success and is split on "~". Exactly four
                            // parts mean empid, lvlId, mobile and server date-time, for example
                            // 12~3~mobile~serverDateTime, which stores empid 12 and lvlId 3. Any
                            // other length uses the layout in the else branch.
                            if (loginResult.split("~").length == 4) {

                                String serverDateTime = loginResult.split("~")[3];
                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                                String deviceDateString = sdf.format(Calendar.getInstance().getTime());

                                // Only the text before the first space of part 3 is parsed, which
                                // drops the time. The device date goes through the same format, so
                                // both values sit at local midnight before the day numbers are
                                // compared.
                                Date serverDate = sdf.parse(serverDateTime.split(" ")[0]);
                                Date deviceDate = sdf.parse(deviceDateString);

                                // difference in whole day numbers between server date and device date
                                long diff = serverDate.getTime() / DateUtils.DAY_IN_MILLIS - deviceDate.getTime() / DateUtils.DAY_IN_MILLIS;

                                // Any non-zero difference, ahead or behind, sends code 3, which
                                // asks the user to correct the device clock.
                                if (diff == 0) {

                                    SharedPreferences.Editor editor = sharedpreferences.edit();

                                    editor.putBoolean("isLoginChecked", iskeepLogin);
                                    editor.putString("LoginId", loginid.getText().toString());
                                    editor.putString("empid", loginResult.split("~")[0]);
                                    editor.putString("lvlId", loginResult.split("~")[1]);
                                    editor.putString("mobileNumber", loginResult.split("~")[2]);
                                    // isft is stored as true on both success paths.
                                    editor.putBoolean("isft", true);
                                    editor.putString("serverDate", serverDateTime.split(" ")[0]);
                                    editor.putString("firebaseToken", fcmToken);
                                    // With exactly four parts, indexes 5 and 6 never exist. Each
                                    // read throws ArrayIndexOutOfBoundsException, so designation
                                    // and group are always stored as empty strings here.
                                    try {
                                        editor.putString("designation", loginResult.split("~")[5]);
                                    } catch (Exception e) {

                                        editor.putString("designation", "");

                                    }
                                    try {


                                        editor.putString("group", loginResult.split("~")[6]);

                                    } catch (Exception e) {

                                        editor.putString("group", "");

                                    }

                                    // commit writes synchronously on this worker thread, so the
                                    // values are saved before HomeActivity starts and this screen
                                    // finishes.
                                    editor.commit();
                                    Intent i = new Intent(Login.this, HomeActivity.class);
                                    startActivity(i);
                                    finish();

                                } else {
                                    mHandler.sendEmptyMessage(3);
                                }
                            } else {
                                // This layout needs at least five parts, with username at index 3
                                // and serverDateTime at index 4. With fewer parts, the read at
                                // index 3 or 4 throws and the outer catch shows "Error Occurred"
                                // instead of logging in.
                                SharedPreferences.Editor editor = sharedpreferences.edit();

                                editor.putBoolean("isLoginChecked", iskeepLogin);
                                editor.putString("LoginId", loginid.getText().toString());
                                editor.putString("empid", loginResult.split("~")[0]);
                                editor.putString("lvlId", loginResult.split("~")[1]);
                                editor.putString("username", loginResult.split("~")[3]);
                                editor.putString("mobileNumber", loginResult.split("~")[2]);
                                editor.putString("serverDateTime", loginResult.split("~")[4]);
                                editor.putBoolean("isft", true);
                                editor.putString("firebaseToken", fcmToken);
                                try {
                                    // Same fallback as above: a five-part reply stores empty
                                    // designation and group, and a six-part reply stores an empty
                                    // group only.
                                    editor.putString("designation", loginResult.split("~")[5]);
                                } catch (Exception e) {

                                    editor.putString("designation", "");
                                }
                                try {


                                    editor.putString("group", loginResult.split("~")[6]);

                                } catch (Exception e) {
                                    editor.putString("group", "");
                                }
                                editor.commit();
                                Intent i = new Intent(Login.this, HomeActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // Network, parsing and index errors all end here. They are shown as one
                    // generic dialog through mHandlerError code 1.
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "Error Occurred");
                    msg.setData(bundle);
                    msg.what = 1;
                    mHandlerError.sendMessage(msg);
                }
                // Runs after success, refusal and error alike, because the catch does not rethrow.
                progDailog.dismiss();
            }
        }.start();

    }

    /**
     * Created along with the activity on the main thread, so handleMessage runs there and may
     * build dialogs. Only code 1 carrying an "error" string is acted on.
     */
    Handler mHandlerError = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle b = msg.getData();
                String errormsg = b.getString("error");
                showDialog(errormsg);
            }
        }
    };
    /**
     * Turns codes sent from the login thread into dialogs on the main thread. Code 8 offers an
     * update, while the other codes offer a retry.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            if (msg.what == 0) {

                showDialog("Invalid UserId or Password");
            } else if (msg.what == 1) {

                showDialog("Only SM/ASM is Allowed");
            } else if (msg.what == 2) {

                showDialog("UserId is not Active Contact Administrator");
            } else if (msg.what == 3) {

                showDialog("Your Device Clock Date is Not Correct Please Change Your Date Time Setting to Current Date");
            } else if (msg.what == 3) {

                showDialog("Your Device Clock Date is Not Correct Please Change Your Date Time Setting to Current Date");
            } else if (msg.what == 4) {

                showDialog("Couldn't get the location. Make sure location is enabled on the device");
            } else if (msg.what == 5) {

                showDialog("Only FLM Or RSM Allowed");
            } else if (msg.what == 6) {
                showDialog("Not allowed to login from this device");
            } else if (msg.what == 7) {
                showDialog("Not Authorized To Use App From This Device");
            } else if (msg.what == 8) {
                showUpdateVersionDialog("Unable to login. Application Version Not Allowed, Kindly update your application");
            }

        }
    };

    /****************************************
     * Show the Dialog For Login Failed
     ****************************************/
    void showDialog(String msg) {
        // Every refusal shares the "Login Failed" title. The empty "Try Again" listener relies on
        // AlertDialog dismissing itself when a button is clicked.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Login Failed");
        adb.setMessage(msg);
        adb.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }
    /****************************************
     * Show the Dialog For Application Update Version Not Allowed
     ****************************************/
    void showUpdateVersionDialog(String msg) {

        try
        {
            // Any exception while building or showing this dialog is printed instead of
            // propagated.
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle("Unable to login");
            adb.setMessage(msg);
            adb.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.setNegativeButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Update" opens the app's store listing through an ACTION_VIEW intent, then
                    // dismisses the dialog.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.application.bmc.shaiganflm"));
                    startActivity(i);
                    dialog.dismiss();
                }
            });
            adb.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /******************************************************************************************
     //============================LOcation from here===================
     *******************************************************************************************/
    protected synchronized void buildGoogleApiClient() {


        // Registers this activity for connection and failure callbacks. connect is called later in
        // onStart, and onConnected then starts updates.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();

        System.out.println("");
    }

    protected void createLocationRequest() {
        // Applies the interval, fastest interval and displacement fields with high-accuracy
        // priority.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Null when checkPlayServices returned false in onCreate.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Updates stop with the screen; onStart connects again and onConnected restarts them.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the check again so a required Play services update is offered on return. The result
        // is ignored, and the client is not rebuilt here.
        checkPlayServices();
    }

    private boolean checkPlayServices() {
        // Returns false only for SERVICE_VERSION_UPDATE_REQUIRED. Every other code that is not
        // SUCCESS also falls through to return true.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            // A recoverable update shows a dialog that cannot be cancelled or dismissed by touch.
            // Otherwise the device is reported as unsupported and the activity finishes.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST);

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs on every connect, including the reconnect in onStart after onStop disconnects.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (mGoogleApiClient == null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The failure is only logged. mLastLocation keeps its old value, and the login click
        // reports that GPS is required while it is null.
        Log.i("", "Connection failed: " + "ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps only the newest fix, which the login click reads.
        mLastLocation = location;
    }

    protected void startLocationUpdates() {
        // All five permissions (both location permissions, both storage permissions and phone
        // state) must be granted. If any is missing, the explanation dialog is shown and no
        // updates are requested.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AlertBoxForPermission();
            return;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 20 is the one sent by AlertBoxForPermission, and only the first result decides the
        // outcome. A grant starts nothing here; updates begin on the next onConnected or on the
        // login click.
        switch (requestCode) {
            case 20:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    AlertBox();
                }
                break;
        }
    }

    public void AlertBox() {
        // The dialog cannot be cancelled. OK opens this app's system settings page so permissions
        // can be granted by hand, and it reuses request code 20.
        new AlertDialog.Builder(this)
                .setTitle("Permission Should be Granted")
                .setCancelable(false)
                .setMessage("Please allow permissions to continue")

                .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 20);

                    }

                })

                .show();

    }

    public static boolean isPlayServicesAvailable(Activity context) {
        // Returns the bare availability, without the dialog or finish that checkPlayServices may
        // trigger.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }


    public void AlertBoxForPermission() {
        new AlertDialog.Builder(this)
                .setTitle("Background Location Access")
                .setCancelable(false)
                .setMessage("This app collects location data to enable Login even when the app is closed or not in use. \n\nThis data is not used to provide ads/support advertising/support ads.\n\n")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Requests the five permissions checked in startLocationUpdates under code
                        // 20, whose result arrives in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Login.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                20);

                    }
                })

                .show();
    }
}

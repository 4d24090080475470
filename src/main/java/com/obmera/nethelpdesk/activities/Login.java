/*
 * Runs the login screen. It takes a service URL, user name and password from the form, or fixed
 * demo credentials, and sends a SOAP validation request on a background thread. When the reply
 * carries a positive user id, it stores the credentials and opens the dashboard. onClick checks
 * the phone-state permission, the input and the network before calling sendRequest, which shows a
 * progress dialog and runs doLogin off the UI thread. Dialogs are posted back through
 * runOnUiThread, and state is shared through the UserInfo singleton, shared preferences and
 * SettingService.
 */
package com.obmera.nethelpdesk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.Setting;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.network.NetWorkConnection;
import com.obmera.nethelpdesk.parser.UserParser;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * This class maintains all the details about login.
 *
 */
public class Login extends Activity implements View.OnClickListener {
    /**
     * Created on the UI thread by showLoading and read by hideLoading, so hideLoading needs an
     * earlier showLoading call or it finds null.
     */
    ProgressDialog progressDialog = null;
    private ImageButton btnRefresh;
    private RelativeLayout rlHeader;
    private ImageView appLogo;
    private Button demoLogin;
    private Button btnBack;
    private ImageButton btnSettings;
    private ImageButton btnVersionInfo;
    private ImageButton btnVlidate;
    private EditText edtUsername;
    private EditText edtPassword;
    private EditText edtServiceURL;

    /**
     * A single connection object is reused for every request; doLogin closes it after each reply
     * is parsed.
     */
    private NetWorkConnection connection = new NetWorkConnection();
    UserParser userparser = new UserParser();
    /**
     * Holds the parsed reply of the last login request; saveData reads its id after doLogin has
     * set it.
     */
    private Messages message;
    /**
     * Static, so every Login instance shares it; onCreate and doLogin both reassign it to the same
     * private preferences file.
     */
    public static SharedPreferences prefs;
    private Locale locale;
    private TelephonyManager teleManager;
    private Setting setting;
    /**
     * Passed as the request code to each ActivityCompat.requestPermissions call.
     */
    private int permissionResult = 0;
    private SettingService settingService = new SettingService();

    /**
     * Set to true when a user who is already logged in validates again and the confirmation dialog
     * is about to show.
     */
    private boolean isLogin = false;

    /**
     * Binds the views and click listeners, loads preferences, clears the login flag, prefills the
     * form from the singleton and requests any missing permissions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        showMessage("1a");
        demoLogin = (Button) findViewById(R.id.btnDemoLogin);
        btnVersionInfo = (ImageButton) findViewById(R.id.btnInfo);
        edtUsername = (EditText) findViewById(R.id.edtUsernameOnLogin);
        edtPassword = (EditText) findViewById(R.id.edtPasswordOnLogin);
        edtServiceURL = (EditText) findViewById(R.id.edtServiceurlOnLogin);
        btnVlidate = (ImageButton) findViewById(R.id.btnValidateOnLogin);
        btnBack = (Button) findViewById(R.id.btnBackOnLogin);
        btnSettings = (ImageButton) findViewById(R.id.btnSettings);
        rlHeader = (RelativeLayout) findViewById(R.id.rlHeaderOnLogin);
        appLogo = (ImageView) findViewById(R.id.imageViewLogoOnLogin);

        btnVlidate.setOnClickListener(this);
        btnVersionInfo.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        demoLogin.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        prefs = getSharedPreferences("NetHelpDesk", Context.MODE_PRIVATE);
        locale = getResources().getConfiguration().locale;
        showMessage("2a");

        UserInfo.getinstance().setIsLogin(false);
        showMessage("3a");
        // Prefill the fields only for a non-demo account
        if (!UserInfo.getinstance().isDemo() && !UserInfo.getinstance().getServiceUrl().toString().contains("www.service-demo.example/demo") ) {
            edtServiceURL.setText(UserInfo.getinstance().getServiceUrl());
            edtUsername.setText(UserInfo.getinstance().getUserName());
            edtPassword.setText(UserInfo.getinstance().getUserPassword());
        }
        showMessage("4a");
        // Requests every missing permission in one system dialog; the boolean result is not used
        // here.
        checkAndRequestPermissions();
        showMessage("5a");
        showMessage("6a");
        // Registers this activity as the singleton's context; the isLogin result on the next line
        // is discarded.
        UserInfo.getinstance().setContext(Login.this);
        UserInfo.getinstance().isLogin();
    }

    /**
     * Dispatches by comparing the clicked view with the stored widget references.
     */
    @Override
    public void onClick(View view) {
        if (view == btnVlidate) {
            // Validation needs phone-state access; when it is missing, the permission is requested
            // and a toast is shown instead of logging in.
            if(ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
            {
                String requestPermissions[] = new String[1];
                requestPermissions[0] = "android.permission.READ_PHONE_STATE";
                ActivityCompat.requestPermissions( this, requestPermissions, permissionResult );
                if (permissionResult != 1) {
                    Toast toast = Toast.makeText(this, "The 'Phone' permission must be allowed for the app to function.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 105, 50);
                    toast.show();
                }

            } else {
                // The device id is a random number below one billion, zero-padded to nine digits,
                // so 4213 becomes "000004213". It is sent as DBid in the request.
                teleManager = (TelephonyManager) getSystemService( TELEPHONY_SERVICE );
                Random rnd = new Random();
                int id = rnd.nextInt(1000000000);
                String myString = String.format("%09d",id);
                UserInfo.getinstance().setDeviceId(myString);
                // A fresh login sends the request straight away; when already logged in, the user
                // must first confirm switching servers.
                if (!UserInfo.getinstance().isLogin()) {
                    UserInfo.getinstance().setIsDemo(false);
                    if (isTextExist()) {
                        if (!edtServiceURL.getText().toString().trim().startsWith("https") && !edtServiceURL.getText().toString().trim().startsWith("http")) {
                            String url = "http://" + edtServiceURL.getText().toString().trim();
                            edtServiceURL.setText(url);
                        }
                        Utils util = new Utils();
                        // Checks connectivity before starting the background thread, so an offline
                        // device gets a dialog rather than a failed request.
                        if (util.haveNetworkConnection(getApplicationContext())) {
                            sendRequest();
                        } else {
                            String errMsg = "Insufficient Wireless Coverage";
                            messageBox(errMsg);
                        }
                    } else {
                        messageBox("Username, Password and Service URL are required");
                    }
                } else {
                    if (isTextExist()) {
                        if (!edtServiceURL.getText().toString().trim().startsWith("https") && !edtServiceURL.getText().toString().trim().startsWith("http://")) {
                            String url = "http://" + edtServiceURL.getText().toString().trim();
                            edtServiceURL.setText(url);
                        }
                        Utils util = new Utils();
                        if (util.haveNetworkConnection(getApplicationContext())) {
                            // The request is sent only if the user presses OK in
                            // changeSettingMessage.
                            isLogin = true;
                            changeSettingMessage();
                        } else {
                            String errMsg = "Insufficient Wireless Coverage";
                            messageBox(errMsg);
                        }
                    } else {
                        messageBox("Username, Password and Service URL are required");
                    }
                }

            }

        } else if (view == btnBack) {
            this.finish();
        } else if (view == btnSettings) {
            this.startActivity(new Intent(this, Settings.class));
        } else if (view == btnRefresh) {
            // Hands the launching intent back to the caller with loginStatus "new" as a successful
            // result.
            Intent refresh = getIntent();
            refresh.putExtra("loginStatus", "new");
            setResult(Activity.RESULT_OK, refresh);
            this.finish();
        } else if (view == btnVersionInfo) {
            String info = "This version of the app requires NetHelpDesk version 9.3012(Beta) or later. \r\n\r\nAlternatively you can download the required Web Service from www.vendor.example/nethdwebserviceb.zip and replace the existing NetHDWebServiceB.exe in the NetHelpDesk''Web folder.";
            messageBox(info);
        } else if(view==demoLogin){
            // Demo login skips the permission and field checks; doLogin substitutes its fixed
            // endpoint and credentials.
            UserInfo.getinstance().setIsDemo(true);
            Utils util = new Utils();
            if (util.haveNetworkConnection(getApplicationContext())) {
                    sendRequest();
            } else {
                String errMsg = "Insufficient Wireless Coverage";
                messageBox(errMsg);
            }
        }
    }

    /**
     * Blocking network work must stay off the UI thread. The dialog is shown first, then doLogin
     * runs on a new thread.
     */
    public void sendRequest() {

        showLoading();
        new Thread() {
            public void run() {
                doLogin();
            }
        }.start();
    }

    /**
     * Builds the SOAP envelope, posts it, parses the reply, and either finishes into the dashboard
     * or shows an error. It runs on the worker thread started by sendRequest.
     */
    private void doLogin() {
        String serviceUrl = new String();
        String userName = new String();
        String password = new String();
        if (UserInfo.getinstance().isDemo()) {
            serviceUrl = "http://support.vendor.example:8099/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
            userName = "admin";
            password = "password";
        } else {
            serviceUrl =  edtServiceURL.getText().toString().trim() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB" ;
            userName = edtUsername.getText().toString().trim();
            password = edtPassword.getText().toString().trim();
        }

        // The user name and password are XML-escaped so markup characters cannot break the
        // envelope; for example, "a&b" is sent as "a&amp;b".
        String LoginXmlSent = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +  "<soapenv:Header/>" +  "<soapenv:Body>" +   "<urn:NHValidateTechnician soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +    "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>" +  "<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +  "<TechnicianUserName xsi:type=\"xsd:string\">" +  StringEscapeUtils.escapeXml(userName) + "</TechnicianUserName>" +   "<Password xsi:type=\"xsd:string\">" +   StringEscapeUtils.escapeXml(password)  + "</Password>" +    "</urn:NHValidateTechnician>" +   "</soapenv:Body>" +  "</soapenv:Envelope>";
        // The reply stream is parsed into a Messages object whose id decides success: any id above
        // zero counts as a validated user.
        message = userparser.userParser(connection.getInPutStream(serviceUrl, LoginXmlSent));
        // Closed after parsing, because the stream is read inside the parser call above.
        connection.CloseConnection();
        deleteOldDatabases();
        prefs = getSharedPreferences("NetHelpDesk", Context.MODE_PRIVATE);
        locale = getResources().getConfiguration().locale;
        // On success the credentials are saved, the demo flag is recorded, Validated is reset to
        // false, and the dashboard starts before this screen finishes.
        if (message.getId() > 0) {
            saveData();
            Intent login = new Intent(this, Dashboard.class);
            login.putExtra("loginStatus", "new");
            if(UserInfo.getinstance().isDemo()) {
                settingService.saveSettingsBool(true,"IsDemo");
            } else {
                settingService.saveSettingsBool(false,"IsDemo");
            }
            settingService.saveSettingsBool(false,"Validated");
            // The result is set before finish so the caller receives the intent carrying
            // loginStatus "new".
            setResult(Activity.RESULT_OK, login);
            startActivity(login);
            hideLoading();
            this.finish();
        } else {
            // On failure, demo users get a fixed coverage message while others see the text the
            // server returned.
            hideLoading();
            if(UserInfo.getinstance().isDemo()) {
                String mess = "Insufficient wireless coverage or database cannot be reached, please retry.";
                messageBox(mess);
            } else {
                messageBox(message.getMessage());
            }
        }
    }

    /**
     * Each call builds a new dialog on the UI thread. It is marked cancelable before show and
     * non-cancelable after, so the back key cannot dismiss it while the request runs.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog = new ProgressDialog(Login.this,R.style.NewDialog);
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
                progressDialog.setCancelable(false);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            }
        });
    }

    /**
     * Cancels the dialog on the UI thread if it is showing, and ignores any exception from cancel.
     */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.cancel();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Text is trimmed first, so a field holding only spaces counts as empty and fails the check.
     */
    private boolean isTextExist() {
        if (edtUsername.getText().toString().trim().equals("") || edtPassword.getText().toString().trim().equals("") || edtServiceURL.getText().toString().trim().equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Writes through SplashScreen.prefs rather than this class's prefs, so SplashScreen must
     * already have set that field. An exception while saving userId is ignored.
     */
    private void saveData() {
        try {
            SplashScreen.prefs.edit().putLong("userId", message.getId()).apply();
        } catch (Exception ex) {
        }
        // Demo logins store fixed values. Normal logins store both the raw and the XML-escaped
        // name and password in the singleton and in SettingService.
        if (UserInfo.getinstance().isDemo()) {
            SplashScreen.prefs.edit().putString("userName", "Admin").apply();
            SplashScreen.prefs.edit().putString("password", "password").apply();
            SplashScreen.prefs.edit().putString("serviceUrl", "http://www.service-demo.example/demo").apply();
            UserInfo.getinstance().setUserName("Admin");
            UserInfo.getinstance().setUserPassword("password");
            UserInfo.getinstance().setServiceUrl("http://www.service-demo.example/demo");
        } else {
            SplashScreen.prefs.edit().putString("userName", edtUsername.getText().toString().trim()).apply();
            SplashScreen.prefs.edit().putString("password", edtPassword.getText().toString().trim()).apply();
            SplashScreen.prefs.edit().putString("serviceUrl", edtServiceURL.getText().toString().trim()).apply();
            UserInfo.getinstance().setUserName(edtUsername.getText().toString().trim());
            UserInfo.getinstance().setUserEncodedName(StringEscapeUtils.escapeXml(edtUsername.getText().toString().trim())  );
            UserInfo.getinstance().setUserPassword(edtPassword.getText().toString().trim());
            UserInfo.getinstance().setUserEncodedPassword(StringEscapeUtils.escapeXml(edtPassword.getText().toString().trim())  );
            UserInfo.getinstance().setServiceUrl(edtServiceURL.getText().toString().trim());
            SettingService settingService = new SettingService();
            settingService.saveSettingsString(UserInfo.getinstance().getUserName(), "userName");
            settingService.saveSettingsString(UserInfo.getinstance().getUserEncodedName()  , "UserEncodedName");
            settingService.saveSettingsString(UserInfo.getinstance().getUserPassword(), "password");
            settingService.saveSettingsString(UserInfo.getinstance().getUserEncodedPassword()  , "UserEncodedPassword");
            settingService.saveSettingsString(UserInfo.getinstance().getServiceUrl(), "serviceUrl");
            // Going through a string and Integer.parseInt throws NumberFormatException when the id
            // exceeds the int range, for example 3000000000.
            settingService.saveSettingsInt(Integer.parseInt(String.valueOf(message.getId())), "userId");
        }
        // Marks the singleton as logged in with the returned id, for both demo and normal logins.
        UserInfo.getinstance().setLogin(true);
        UserInfo.getinstance().setUserId(message.getId());
    }

    /**
     * Safe to call from the worker thread because the dialog is built inside runOnUiThread; OK
     * simply closes it.
     */
    public void messageBox(final String massage) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(Login.this);
                alertDialog2.setTitle("Login");
                alertDialog2.setMessage(massage);
                alertDialog2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog2.show();
            }
        });
    }

    /**
     * This method display a alert for setting.
     */
    public void changeSettingMessage() {
        // Called from onClick on the UI thread. OK starts sendRequest and Cancel closes the dialog
        // without sending anything.
        android.app.AlertDialog.Builder alertDialog2 = new android.app.AlertDialog.Builder(this);
        alertDialog2.setTitle("Setting");
        alertDialog2.setMessage("You are about to sync this application with another server, press OK to proceed");
        alertDialog2.setPositiveButton("OK",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendRequest();
                    }
                });
        alertDialog2.setNeutralButton("Cancel",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog2.show();
    }

    /**
     * Checks seven runtime permissions and asks for all missing ones in a single request. It
     * returns true only when every one is already granted.
     */
    private boolean checkAndRequestPermissions() {
        int phoneSatePermission = ContextCompat.checkSelfPermission(this,"android.permission.READ_PHONE_STATE");
        int readCalenderPermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_CALENDAR");
        int writeCalenderPermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_CALENDAR");
        int cameraPermission = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
        int readStoragePermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        int writruStoragePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        int coarseLocationPermission = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
        java.util.List<String> listPermissionsNeeded = new java.util.ArrayList<>();
        if (phoneSatePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add("android.permission.READ_PHONE_STATE");
        }
        if (writeCalenderPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add("android.permission.WRITE_CALENDAR");
        }
        if (readCalenderPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add("android.permission.READ_CALENDAR");
        }
        if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED  ) {
            listPermissionsNeeded.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED  ) {
            listPermissionsNeeded.add("android.permission.CAMERA");
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED  ) {
            listPermissionsNeeded.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        if (writruStoragePermission != PackageManager.PERMISSION_GRANTED  ) {
            listPermissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), permissionResult);
            return false;
        }
        return true;
    }

    /**
     * Has an empty body, so each call in onCreate returns without any effect.
     */
    private void showMessage(String Messageee) {
    }

    /**
     * Has an empty body; doLogin calls it after every request, whether or not the login succeeds.
     */
    public void deleteOldDatabases() {
    }
}

/*
 * Startup screen that shows the app version, prepares the data directory, sets the Wi-Fi sleep
 * policy to never and then runs StartupTask. The task loads settings, registers the device with
 * the server, downloads data updates and the sold-out list, and then opens the login or function
 * screen. An empty URL or a server failure opens ClientSettings for result instead, and
 * onActivityResult restarts the task on request code 1, up to five restarts per creation. A
 * successful run also starts a thread that refreshes the shared soldList every minute. getDeviceId
 * builds the id sent to the server, and checkLisence validates a license file against a bundled
 * public key.
 */
package com.ixvotro.pda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvotro.pda.net.ClientSocket;
import com.ixvotro.pda.net.SoldoutInfo;
import com.ixvotro.pda.util.DeviceUuidFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.crypto.Cipher;

@SuppressWarnings("ALL")
public class WelcomeActivity extends Activity {
    /**
     * Taken from the "ISDEMO" preference and also set to true after a logged-in return when
     * user_id is "0".
     */
    public static boolean ISDEMO = false;
    /**
     * Screen width in pixels, measured only when the screen is entered without the "loged" flag.
     */
    public static int DEV_WIDTH = 100;
    public static String DATA_PATH = "/data/data/com.ixvotro.pda/databases/";
    public static String KEYFILE_PATH = "/data/data/com.ixvotro.pda/files/license.key";
    /**
     * PROGRESS and MESSAGE are both indexed by the step passed to publishProgress (0 to 4 here),
     * so the welcome_msg array needs at least five entries.
     */
    private static final int PROGRESS[] = { 10, 20, 30, 75, 35, 65, 20 };
    private static String[] MESSAGE;

    boolean bLoged;
    String url;
    ProgressBar mProgress;
    TextView mHint;
    /**
     * Counts startup restarts triggered by returns from ClientSettings; reset on each onCreate.
     */
    private static int TRY_COUNT;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TRY_COUNT = 0;
        MESSAGE = getResources().getStringArray(R.array.welcome_msg);
        setContentView(R.layout.welcome);
        TouchPosApp.init(this);
        TouchPosApp.updateLocale();
        TextView tv = (TextView)findViewById(R.id.textView2);
        String s = getString(R.string.summary_about);
        String version = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name is formatted into summary_about; if the package lookup fails it stays
        // "".
        s = String.format(s, version);
        tv.setText(s);
        mProgress = (ProgressBar) findViewById(R.id.progressBar1);
        mProgress.setMax(100);
        mProgress.setProgress(0);
        mHint = (TextView) findViewById(R.id.textView1);

        File file = new File(DATA_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        setWifiDormancy();
        // "loged" is true when this screen is reopened after login. It picks the next screen and
        // skips the width measurement.
        bLoged = getIntent().getBooleanExtra("loged", false);
        if(!bLoged) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            DEV_WIDTH = metrics.widthPixels;
            Log.d("pos", metrics.toString());
        }
        // Any open database is closed before the startup task runs; errors on close are ignored.
        if(TouchPosApp.database != null)
        {
            try{
                TouchPosApp.database.close();
            }catch(Exception e){}
        }

        uThread = new StartupTask();
        uThread.execute();
    }

    /**
     * Saves the current system Wi-Fi sleep policy into preferences under the same key, then writes
     * the NEVER policy to system settings if the current value differs.
     */
    private void setWifiDormancy() {
        int value = Settings.System.getInt(getContentResolver(),
                Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Settings.Global.WIFI_SLEEP_POLICY, value);
        editor.commit();
        if (Settings.Global.WIFI_SLEEP_POLICY_NEVER != value) {
            Settings.System.putInt(getContentResolver(),
                    Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
        }
    }


    private StartupTask uThread;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every ClientSettings launch in StartupTask uses request code 1, so coming back from
        // settings retries startup. After five retries the screen keeps showing its last message.
        if(requestCode == 1) {
            if (TRY_COUNT < 5) {
                TRY_COUNT++;
                Log.d("pos", "onActivityResult() restart update thread");
                uThread.cancel(true);
                uThread = new StartupTask();
                uThread.execute();
            }
            else
            {
                Log.d("pos", "Try count="+TRY_COUNT);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        uThread.cancel(true);
    }

    /**
     * Constructing DeviceUuidFactory fills its static uuid. Colons are removed and "-1" is
     * appended, so "ab:cd" becomes "abcd-1" and a null uuid gives "000000-1". The id is also
     * stored in ClientSocket.device_id.
     */
    public static String getDeviceId(Context context)
    {
        new DeviceUuidFactory(context);
        String DEVICE_ID = DeviceUuidFactory.uuid;
        if(DEVICE_ID == null)
            DEVICE_ID = "000000";
        else
            DEVICE_ID = DEVICE_ID.replace(":", "");

        DEVICE_ID += "-1";
        ClientSocket.device_id = DEVICE_ID;
        return DEVICE_ID;
    }

    /**
     * Returns 0 for a valid license, -1 for any read, decrypt or format failure, -2 when expired
     * and -3 for another device. The license file is decrypted with the bundled RSA public key.
     * The text must have a '-' at index 2 or later, then a yyyyMMdd expiry up to the next '-',
     * then the device id up to a NUL character. For "AB-" plus eight digits plus "-abcd-1" and a
     * NUL, start is 2, end is 11 and decDevice is "abcd-1".
     */
    public static int checkLisence(Context context, String deviceId) {
        byte[] buf = new byte[128];
        try {
            FileInputStream file = context.openFileInput("license.key");
            file.read(buf);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        byte[] pubKey = new byte[162];
        InputStream inputReader = context.getResources().openRawResource(R.raw.publickey);
        try {
            inputReader.read(pubKey);
        } catch (IOException e1) {
            e1.printStackTrace();
            return -1;
        }
        int licenseResult;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/None/NoPadding"); //must be same as encrypt
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] deBytes = cipher.doFinal(buf);
            String destr = new String(deBytes);
            // indexOf returns -1 when no '-' is found, which fails this check.
            int start = destr.indexOf('-', 2);
            if (start <= 0)
                return -1;
            int end = destr.indexOf('-', start + 1);
            if (end <= 0)
                return -1;
            String strTime = destr.substring(start + 1, end);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String date = sdf.format(new Date());
            // yyyyMMdd strings sort in date order, so only a day after the expiry returns -2; the
            // expiry day itself still passes.
            if(date.compareTo(strTime) > 0)
                return -2;

            // indexOf with the int 0 looks for the NUL character after the date; the device id may
            // itself contain '-'.
            start = destr.indexOf(0, end);
            if (start <= 0)
                return -1;
            String decDevice = destr.substring(end + 1, start);
            // The device match ignores case.
            if (decDevice.compareToIgnoreCase(deviceId) != 0) {
                licenseResult = -3;
            } else {
                licenseResult = 0;
            }
        }catch(Exception e) {
            e.printStackTrace();
            licenseResult = -1;
        }
        return licenseResult;
    }

    /**
     * Written by the startup task and then replaced by the polling thread with each fresh list.
     */
    public static volatile ArrayList<SoldoutInfo> soldList;
    private static Thread soldThread;

    /**
     * Returns 0 to move on to the next screen, or null after opening ClientSettings so the screen
     * waits for onActivityResult.
     */
    private class StartupTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                SharedPreferences settings =
                        PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this);

                TouchPosApp.SHOW_ITEMID = settings.getBoolean("SHOW_ITEMID", true);
                TouchPosApp.USE_PRINTER = settings.getBoolean("USE_PRINTER", false);
                TouchPosApp.AUTO_PRINT_MAKE = settings.getBoolean("AUTO_PRINT_MAKE", true);
                ISDEMO = settings.getBoolean("ISDEMO", false);

                // Demo mode skips every network step and goes straight to the next screen.
                if(ISDEMO) {
                    return 0;
                }

                url = settings.getString("URL", "");
                // With no server URL the settings screen opens first.
                if (url.length() == 0) {
                    startActivityForResult(new Intent(WelcomeActivity.this, ClientSettings.class),
                            1);
                    return null;
                }
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (!wifiNetworkInfo.isAvailable()) {
                }
                // Steps shown: 0 at start, 1 or 4 on activation errors, 2 during download, 3 when
                // done, and 4 also on any exception.
                publishProgress(0);
                String DEVICE_ID = getDeviceId(WelcomeActivity.this);
                Log.d("DEVICE_ID ", DEVICE_ID);
                ClientSocket client = new ClientSocket(url);
                int result = client.activateDevice2(DEVICE_ID);
                // A negative activation result shows step 4 for -1 and step 1 for other codes,
                // holds it for 2 s, then opens settings.
                if(result < 0) {
                    if(result == -1)
                    {
                        publishProgress(4);
                    }
                    else {
                        publishProgress(1);
                    }
                    try
                    {
                        Thread.sleep(2000);
                    }
                    catch(Exception e){}
                    startActivityForResult(new Intent(WelcomeActivity.this, ClientSettings.class),1);
                    return null;
                }
                publishProgress(2);
                int revision_d;
                // Locks the static DATA_PATH string, so this update and download run one at a time
                // with any other block that locks the same object.
                synchronized (WelcomeActivity.DATA_PATH) {
                    revision_d = settings.getInt("Revision_d", 0);
                    ClientSocket.Version serVersion = client.downloadUpdate(revision_d);
                    SharedPreferences.Editor editor = settings.edit();
                    // The stored revision becomes the server's versionD, and the next start passes
                    // it to downloadUpdate.
                    editor.putInt("Revision_d", serVersion.versionD);
                    editor.commit();
                    Log.d("pos", "DownloadUpdate OK!");

                    // soldList is replaced with a new list that getSoldout fills; the polling
                    // thread later starts its copies from it.
                    soldList = new ArrayList<SoldoutInfo>();
                    client.getSoldout(TouchPosApp.user_id, soldList);
                    Log.d("pos", "Download Soldout OK!");
                }

                publishProgress(3);
                // Refreshes the static soldList every 60 s until the next successful startup
                // interrupts it and starts its own.
                if (soldThread != null)
                    soldThread.interrupt();
                soldThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while(true) {
                            // Uses the activity's url field, which holds the URL read at this
                            // startup.
                            ClientSocket client = new ClientSocket(url);
                            try {
                                Thread.sleep(60000);
                                // A copy is refreshed and then swapped in, so readers on the UI
                                // thread never see the list change under them.
                                ArrayList<SoldoutInfo> list = new ArrayList<SoldoutInfo>(soldList);
                                client.getSoldout(TouchPosApp.user_id, list);
                                soldList = list;
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                                return;
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                });
                soldThread.start();
            } catch(Exception e) {
                e.printStackTrace();
                publishProgress(4);
                startActivityForResult(new Intent(WelcomeActivity.this, ClientSettings.class),1);
                return null;
            }
            return 0;
        }

        protected void onProgressUpdate(Integer... values) {
            int proc = values[0];
            // proc selects both the bar value from PROGRESS and the matching hint text.
            mProgress.setProgress(PROGRESS[proc]);
            mHint.setText(MESSAGE[proc]);
        }

        protected void onPostExecute(Integer result) {
            // A null result means settings were opened, so nothing is started here.
            if(result != null) {
                Intent intent;
                if (!bLoged) {
                    intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                } else {
                    intent = new Intent(WelcomeActivity.this, FunctionActivity.class);
                    // A logged-in return with user_id "0" switches demo mode on.
                    if("0".equals(TouchPosApp.user_id))
                    {
                        ISDEMO = true;
                    }
                }
                startActivity(intent);
                // Finishing removes this screen, so the back key does not return to it.
                finish();
            }
        }
    }
}

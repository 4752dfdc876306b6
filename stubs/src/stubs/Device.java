/*
 * The device's part, with Robolectric standing in for the Android host: the app's own folders,
 * the server address setting pointing at this machine, a connected Wi-Fi and the paired Bluetooth
 * printer.
 */
package stubs;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.ixvotro.pda.WelcomeActivity;
import com.ixvotro.pda.net.ClientSocket;

import java.io.File;
import java.net.InetAddress;
import java.util.Collections;

import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    public static final String PRINTER = "00:11:22:33:44:55";

    public static void prepare(Application app, int posPort) {
        WelcomeActivity.DATA_PATH = app.getDatabasePath("menu.db3").getParent() + File.separator;
        WelcomeActivity.KEYFILE_PATH = new File(app.getFilesDir(), "license.key").getPath();
        ClientSocket.DEFAULT_PORT = posPort;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("URL", InetAddress.getLoopbackAddress().getHostAddress()).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is fixed as connected and the only paired Bluetooth device is the fixed PRINTER
        // address, whereas a real device reports its actual network state and the user's own
        // pairings.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(PRINTER)));
    }
}

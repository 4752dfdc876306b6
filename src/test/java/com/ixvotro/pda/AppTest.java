package com.ixvotro.pda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvotro.pda.net.ClientSocket;
import com.ixvotro.pda.net.OrderInfo;
import com.ixvotro.pda.net.SoldoutInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.PosServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the POS and VIP stand-ins and prepares the device for each test, and drives the screens
 * as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected PosServer pos;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pos = new PosServer(new File("stubs/pos-data.json"), 0);
        Device.prepare(app, pos.getPort());
        // Process-wide state that a device would not carry over from an earlier run.
        WelcomeActivity.ISDEMO = false;
        WelcomeActivity.soldList = new ArrayList<SoldoutInfo>();
        TouchPosApp.USE_PRINTER = false;
        TouchPosApp.VIP_URL = null;
        TouchPosApp.user_id = null;
        TouchPosApp.AUTH_PAY = 0;
        TouchPosApp.AUTH_FREE = 0;
    }

    @After
    public void stopHost() throws Exception {
        pos.close();
    }

    /** Runs the main looper until cond holds; AsyncTasks work on real threads meanwhile. */
    protected static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The intent of the next activity the app starts. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the activity the app starts next, which must be of class cls. */
    protected <T extends Activity> T openNext(Class<T> cls) {
        Intent intent = nextStarted();
        if (!cls.getName().equals(intent.getComponent().getClassName()))
            fail("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
        return open(cls, intent);
    }

    /** Logs in on the login screen and opens the function grid it leads to. */
    protected FunctionActivity login(String userId) {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.editText1)).setText(userId);
        login.findViewById(R.id.button_login).performClick();
        return openNext(FunctionActivity.class);
    }

    /** Taps a cell of the function grid. */
    protected static void tapFunction(FunctionActivity activity, int position) {
        AdapterView<?> grid = activity.findViewById(R.id.gridTables);
        grid.performItemClick(null, position, position);
        idle();
    }

    /** Switches the table chooser that is showing to the empty tables. */
    protected static void emptyTables() {
        ShadowDialog.getLatestDialog().findViewById(R.id.radio1).performClick();
        idle();
    }

    /** Picks a table by name in the table chooser that is showing. */
    protected static void chooseTable(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView1);
        waitFor(() -> position(list, name) >= 0);
        int position = position(list, name);
        list.performItemClick(null, position, position);
        idle();
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i).toString()))
                return i;
        }
        return -1;
    }

    /** The dialog showing now, of the given class. */
    protected static <T extends Dialog> T dialog(Class<T> cls) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        if (!cls.isInstance(dialog) || !dialog.isShowing())
            fail("showing " + dialog.getClass().getName() + ", not " + cls.getName());
        return cls.cast(dialog);
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the alert dialog showing now. */
    protected static void press(int button) {
        dialog(AlertDialog.class).getButton(button).performClick();
        idle();
    }

    protected static void waitForToast(int resId) {
        String text = RuntimeEnvironment.getApplication().getString(resId);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(text));
    }

    /** Puts an order for a table on the server, sent the way ViewOrderActivity sends one. */
    protected JSONObject order(int tableId, int itemId, double quantity) throws Exception {
        JSONObject request = new JSONObject();
        request.put("command", "sendorder");
        request.put("employee", "1001");
        request.put("table_id", tableId);
        request.put("customer_num", 2);
        OrderInfo line = new OrderInfo();
        line.item_id = itemId;
        line.quantity = quantity;
        ArrayList<OrderInfo> list = new ArrayList<OrderInfo>();
        list.add(line);
        return new ClientSocket(url()).sendOrder(request, list);
    }

    /** The server address setting. */
    protected String url() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("URL", "");
    }
}

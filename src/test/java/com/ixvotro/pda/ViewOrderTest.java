/*
 * Tests ViewOrderActivity, the screen that lists TouchPosApp.order_list before it is sent: editing
 * and voiding lines, the popup quick actions, and each result the server can give to sendorder.
 * Every test starts logged in as 1001, on table 1 with two guests and an empty order list. Dishes
 * are added straight into TouchPosApp rather than through the menu screen. Server state is then
 * read back from the PosServer held in pos. The last test also points the app at a socket that
 * never answers, to reach the uncertain-send dialog.
 */
package com.ixvotro.pda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvotro.pda.net.ClientSocket;
import com.ixvotro.pda.net.OrderInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewOrderTest extends AppTest {
    /**
     * Runs before each test so that no order lines or table choice carry over from an earlier
     * test.
     */
    @Before
    public void openTable() {
        login("1001");
        TouchPosApp.cleanOrder();
        TouchPosApp.current_table = TablesActivity.getTable(1);
        TouchPosApp.guest_num = 2;
    }

    /** Adds a dish the way a tap in OrderActivity does. */
    private static void add(int slu, int index, double quantity) {
        MenuItem item = TouchPosApp.menuItemList.get(slu).get(index);
        // The added quantity comes from the item's default_num, so it is set for the call and put
        // back to 1 afterwards. The menuItemList items are shared by every test.
        item.default_num = quantity;
        TouchPosApp.addOrder(null, item, 0);
        item.default_num = 1;
    }

    private ViewOrderActivity view() {
        return open(ViewOrderActivity.class, new Intent(app, ViewOrderActivity.class));
    }

    private static View row(ViewOrderActivity view, int position) {
        // Builds the row view again from the adapter, so a row fetched before a change still shows
        // the old state; fetch it again after each change.
        ListView list = view.findViewById(R.id.listView1);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(ViewOrderActivity view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void send(ViewOrderActivity view) {
        // Taps finish and then confirms; the confirmation sends the order.
        view.findViewById(R.id.button_finish).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void linesAreEditedThenSentToTheKitchen() {
        // Two of the first dish of category 1 at 12 each (24) plus one 502 at 6 give the ¥30.00
        // total. total_dish counts lines, not portions, so it reads 2.
        add(1, 0, 2);
        add(5, 1, 1);
        ViewOrderActivity view = view();
        assertEquals("2", text(view, R.id.total_dish));
        assertEquals("¥30.00", text(view, R.id.total_price));
        // Raising row 1 to two portions adds 6, giving ¥36.00.
        row(view, 1).findViewById(R.id.button_inc).performClick();
        assertEquals("¥36.00", text(view, R.id.total_price));
        // Voiding row 0 asks for confirmation, and only the 502 line, now 2 × 6 = 12, is left.
        row(view, 0).findViewById(R.id.button_void).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", text(view, R.id.total_dish));
        assertEquals("¥12.00", text(view, R.id.total_price));
        View remaining = row(view, 0);
        remaining.findViewById(R.id.button_dec).performClick();
        // The second decrease does not go below 1, so the total is ¥6.00 (1 × 6) rather than zero.
        remaining.findViewById(R.id.button_dec).performClick();
        assertEquals("¥6.00", text(view, R.id.total_price));

        send(view);
        openNext(FunctionActivity.class);
        assertTrue(view.isFinishing());
        assertTrue(TouchPosApp.order_list.isEmpty());
        // The server line carries the menu item id and the quantity sent, and the guest count
        // comes from guest_num set in openTable.
        JsonObject line = pos.checks.get(1).lines.get(0);
        assertEquals(502, line.get("item_id").getAsInt());
        assertEquals(1, line.get("num").getAsDouble(), 0);
        assertEquals(2, pos.checks.get(1).guests);
    }

    @Test
    public void sentLinesAreVoidedWithAReason() throws Exception {
        order(1, 101, 1);
        // Loading the table's order from the server fills order_list with lines that already have
        // server ids, which this screen treats as sent.
        JSONObject query = new JSONObject().put("command", "queryorder").put("table_id", 1);
        new ClientSocket(url()).queryOrder(query, TouchPosApp.order_list);
        ViewOrderActivity view = view();
        // Sent lines cannot be increased: the button is hidden but still takes its space
        // (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, row(view, 0).findViewById(R.id.button_inc).getVisibility());
        // 1002 has no auth_pay, so voiditem answers 1 and the line stays. 1001 may pay, so the
        // server removes the line by its id. The failing case must come first, because after a
        // successful void the row is gone.
        Object[][] cases = { { "1002", R.string.privilege }, { "1001", R.string.voidok } };
        for (Object[] c : cases) {
            TouchPosApp.user_id = (String) c[0];
            row(view, 0).findViewById(R.id.button_void).performClick();
            // Voiding a sent line first asks for a reason from a list, and item 1 is chosen.
            shadowOf(dialog(AlertDialog.class)).clickOnItem(1);
            waitForToast((Integer) c[1]);
        }
        assertTrue(TouchPosApp.order_list.isEmpty());
        assertTrue(pos.checks.get(1).lines.isEmpty());
    }

    @Test
    public void quickActionsChangeTheSelectedLine() {
        add(5, 0, 1);
        ViewOrderActivity view = view();
        ListView list = view.findViewById(R.id.listView1);
        // Selecting the row makes it the target of the quick actions.
        list.performItemClick(null, 0, 0);
        OrderInfo line = TouchPosApp.order_list.get(0);
        // Each number is a cell position in the popup's action grid. After 4, 5 and 3, the line
        // has type 1, is free, and a choice list is open.
        for (int action : new int[] { 4, 5, 3 })
            quickAction(view, action);
        assertEquals(1, line.type);
        assertTrue(line.isfree);
        // Item 1 of the open list sets the line's unit to 箱.
        shadowOf(dialog(AlertDialog.class)).clickOnItem(1);
        assertEquals("箱", line.unit);
        quickAction(view, 1);
        InputDialog quantity = dialog(InputDialog.class);
        type(quantity, R.id.editText1, "3");
        click(quantity, R.id.button_ok);
        // A free line keeps an actual_price of 0 whatever its quantity.
        assertEquals(3, line.quantity, 0);
        assertEquals(0, line.actual_price, 0);
        assertTrue(((TextView) row(view, 0).findViewById(R.id.text_name)).getText().toString().endsWith("<Takeaway>"));
    }

    private void quickAction(ViewOrderActivity view, int action) {
        // Passing null for the view is accepted, and the popup this opens is the latest one
        // recorded by Robolectric's application shadow.
        view.onClickMore(null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AdapterView<?> actions = popup.getContentView().findViewById(R.id.gridActions);
        // Clicks the grid cell at position action. idle() follows, so work posted by the click
        // runs before the caller checks the line.
        actions.performItemClick(null, action, action);
        idle();
    }

    @Test
    public void sendResultsAreReported() throws Exception {
        ViewOrderActivity view = view();
        // Each case gives the user, table id, item id, quantity and expected toast. 999 is no
        // employee (code 1, sendfail2). Three portions of 301 exceed its sold-out count (code 7,
        // sendfail3). Table 4 is in locked_tables (code 8, sendfail4). Table 99 is not in the
        // table list (code 3, sendfail5).
        Object[][] cases = { { "999", 1, 301, 1.0, R.string.sendfail2 }, { "1001", 1, 301, 3.0, R.string.sendfail3 },
                { "1001", 4, 101, 1.0, R.string.sendfail4 }, { "1001", 99, 101, 1.0, R.string.sendfail5 } };
        for (Object[] c : cases) {
            TouchPosApp.user_id = (String) c[0];
            TouchPosApp.current_table.table_id = (Integer) c[1];
            TouchPosApp.order_list.clear();
            // The item id picks its category by integer division: 301 / 100 = 3, so the first dish
            // of menuItemList.get(3) is added.
            add((Integer) c[2] / 100, 0, (Double) c[3]);
            send(view);
            waitForToast((Integer) c[4]);
        }
        TouchPosApp.current_table.table_id = 1;
        // With the server closed the connection fails, which the app reports as sendfail1.
        pos.close();
        send(view);
        waitForToast(R.string.sendfail1);

        // Port 0 takes any free port, and a backlog of 1 is enough for the single connection. This
        // socket accepts but never replies.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Device.prepare sets ClientSocket.DEFAULT_PORT to the silent port, so the next send
            // goes there.
            Device.prepare(app, silent.getLocalPort());
            send(view);
            try (Socket client = silent.accept()) {
                // Reading part of the request and then closing without a reply leaves the app
                // unable to tell whether the order arrived.
                client.getInputStream().read(new byte[256]);
            }
            // The dialog is looked up until it has a positive button and its message is
            // senduncertain.
            waitFor(() -> dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && app.getString(R.string.senduncertain).equals(shadowOf(dialog(AlertDialog.class)).getMessage()));
        }
        // No screen may open until the user acknowledges the uncertain send.
        assertNull(shadowOf(app).getNextStartedActivity());
        press(DialogInterface.BUTTON_POSITIVE);
        openNext(FunctionActivity.class);
        // Once the uncertain send is acknowledged, hasNewOrder() is false.
        assertFalse(TouchPosApp.hasNewOrder());
    }
}

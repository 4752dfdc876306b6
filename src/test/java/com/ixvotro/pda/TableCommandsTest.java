/*
 * Drives the table commands offered on FunctionActivity through the UI and checks both the toast
 * the app shows and what the PosServer held in pos recorded: changing guests, sharing a table,
 * reminding dishes, prepayment and messages. Each test first places orders on the server with
 * order(table, item, quantity), logs in, taps a function index and picks a table by name. Table
 * names map to ids in order (A1 is 1, A2 is 2, A3 is 3). The expected toasts follow PosServer's
 * result codes, so changing those codes or the function indexes breaks these tests.
 */
package com.ixvotro.pda;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TableCommandsTest extends AppTest {
    /**
     * Reads the kitchen state of one line on the server: PosServer creates lines with state 1 and
     * its remind command raises them to 2. It throws if the table has no check or the index is
     * past the last line.
     */
    private int state(int table, int line) {
        return pos.checks.get(table).lines.get(line).get("state").getAsInt();
    }

    @Test
    public void changingGuestsUpdatesTheCheck() throws Exception {
        // The table needs an open check on the server, because updatetable answers 3 when there is
        // none.
        order(1, 101, 1);
        FunctionActivity function = login("1001");
        tapFunction(function, 1);
        chooseTable("A1");
        OpenTableDialog guests = dialog(OpenTableDialog.class);
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), and the test expects it to be
        // refused with the input_empty toast.
        type(guests, R.id.editText1, "99999999999");
        click(guests, R.id.button_ok);
        assertEquals(app.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
        type(guests, R.id.editText1, "6");
        type(guests, R.id.editText2, "VIP");
        click(guests, R.id.button_ok);
        waitForToast(R.string.changegstok);
        // PosServer's updatetable copies customer_num into guests and chk_name into name.
        assertEquals(6, pos.checks.get(1).guests);
        assertEquals("VIP", pos.checks.get(1).name);

        tapFunction(function, 1);
        emptyTables();
        // A3 has no check, so updatetable returns 3 and the app reports tablefail.
        chooseTable("A3");
        guests = dialog(OpenTableDialog.class);
        type(guests, R.id.editText1, "4");
        click(guests, R.id.button_ok);
        waitForToast(R.string.tablefail);
    }

    @Test
    public void aSharedTableGetsItsOwnCheck() throws Exception {
        order(1, 101, 1);
        FunctionActivity function = login("1001");
        tapFunction(function, 2);
        chooseTable("A1");
        OpenTableDialog open = dialog(OpenTableDialog.class);
        type(open, R.id.editText1, "2");
        click(open, R.id.button_ok);
        openNext(OrderActivity.class);
        assertTrue(TouchPosApp.share_table);
        // menuItemList.get(5).get(1) is item 502, as the assertion below confirms.
        TouchPosApp.addOrder(null, TouchPosApp.menuItemList.get(5).get(1), 0);
        open(ViewOrderActivity.class, new Intent(app, ViewOrderActivity.class)).findViewById(R.id.button_finish).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        openNext(FunctionActivity.class);
        // sendorder with share_table 1 opens a new check under id 1001, the first value of
        // nextSharedId, so A1's own check keeps only the one line ordered earlier.
        assertEquals(1, pos.checks.get(1).lines.size());
        assertEquals(502, pos.checks.get(1001).lines.get(0).get("item_id").getAsInt());

        tapFunction(function, 7);
        // The shared table is listed under the name PosServer gives it, the base name plus a
        // count, so the first share of A1 is A1-1.
        chooseTable("A1-1");
        waitForToast(R.string.remindok);
        // remind without an order_list marks every state-1 line of the check, and here that is its
        // only line.
        assertEquals(2, state(1001, 0));
    }

    @Test
    public void remindingAllDishesMarksTheTablesLines() throws Exception {
        order(1, 101, 1);
        FunctionActivity function = login("1001");
        // Function 7 reminds every dish of the chosen table, so the line ordered above goes from
        // state 1 to 2.
        tapFunction(function, 7);
        chooseTable("A1");
        waitForToast(R.string.remindok);
        assertEquals(2, state(1, 0));
        tapFunction(function, 7);
        emptyTables();
        chooseTable("A3");
        // With no check on A3, the server's remind returns -1, which the app shows as remindfail.
        waitForToast(R.string.remindfail);
    }

    @Test
    public void remindingChosenDishesMarksOnlyThose() throws Exception {
        order(1, 101, 1);
        order(1, 502, 1);
        tapFunction(login("1001"), 8);
        chooseTable("A1");
        RemindSelectDialog select = dialog(RemindSelectDialog.class);
        ListView list = select.findViewById(R.id.listView1);
        // The dialog's list fills only after the server replies, so the test waits until both
        // lines are in it.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("可乐  x1", list.getAdapter().getItem(1).toString());
        list.performItemClick(null, 1, 1);
        click(select, R.id.button_ok);
        waitForToast(R.string.remindok);
        assertEquals(1, state(1, 0));
        assertEquals(2, state(1, 1));
    }

    @Test
    public void prepaymentPrintsTheBillAtThePos() throws Exception {
        order(1, 101, 1);
        order(11, 101, 1);
        FunctionActivity function = login("1001");
        // Each case pairs a table with the toast its prepay result should bring. A1 prints (code
        // 0). V1 has a check, but its rvc is not in bill_printer_rvcs (code 4). A3 has no check
        // (code 3). A4 is in locked_tables (code 2).
        Object[][] cases = { { "A1", R.string.operationok }, { "V1", R.string.nopreprinter },
                { "A3", R.string.notable }, { "A4", R.string.sendfail4 } };
        for (Object[] c : cases) {
            tapFunction(function, 9);
            // A1 and V1 hold checks, because tables 1 and 11 were ordered on above; the other two
            // tables are picked after emptyTables.
            if (!"A1".equals(c[0]) && !"V1".equals(c[0]))
                emptyTables();
            chooseTable((String) c[0]);
            press(DialogInterface.BUTTON_POSITIVE);
            waitForToast((Integer) c[1]);
            // Clears the recorded toasts so the next case starts with none.
            ShadowToast.reset();
        }
        // A successful prepay sets the check's status to PRINTED, which is 4.
        assertEquals(4, pos.checks.get(1).status);
        // Employee 1002 has no auth_pay, so prepay answers 1 before any check of the table.
        tapFunction(login("1002"), 9);
        chooseTable("A1");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.privilege);
    }

    @Test
    public void aMessageIsSentAboutATable() throws Exception {
        order(2, 101, 1);
        tapFunction(login("1001"), 10);
        MessageActivity message = openNext(MessageActivity.class);
        // Sending before a table and a text are set is refused with input_empty.
        message.findViewById(R.id.button_ok).performClick();
        assertEquals(app.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
        message.findViewById(R.id.button_table).performClick();
        chooseTable("A2");
        ((EditText) message.findViewById(R.id.editText1)).setText("加快上菜");
        message.findViewById(R.id.button_ok).performClick();
        waitForToast(R.string.operationok);
        // PosServer stores each message request from a known employee exactly as received, so
        // table_id and message can be read back from it.
        List<JsonObject> messages = pos.messages;
        assertEquals(1, messages.size());
        assertEquals(2, messages.get(0).get("table_id").getAsInt());
        assertEquals("加快上菜", messages.get(0).get("message").getAsString());
    }
}

/*
 * Takes a table's check from the function grid to the pay screen and settles it with one of two
 * tenders. Cash sends a payment to the server, which records it and drops the check. WeChat Pay
 * instead sends the check to the VIP server and shows a QR code for it, keyed by a uuid passed to
 * the next screen. Refused tables and an unreachable server are reported by toast.
 */
package com.ixvotro.pda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTest {
    /** From the function grid to the pay screen of a table, then the tender dialog. */
    private ViewOrderActivity pay(FunctionActivity function, String table, boolean empty) {
        // Function position 6 is payment, and the pay screen is expected to open with type 2 and a
        // pay button in place of the send button.
        tapFunction(function, 6);
        if (empty)
            emptyTables();
        chooseTable(table);
        ViewOrderActivity view = openNext(ViewOrderActivity.class);
        assertEquals(2, view.getIntent().getIntExtra("type", 0));
        Button pay = view.findViewById(R.id.button_finish);
        assertEquals(app.getString(R.string.pay), pay.getText().toString());
        pay.performClick();
        return view;
    }

    private static void tender(int position) {
        AlertDialog tenders = dialog(AlertDialog.class);
        // The tender list has two entries: position 0 is cash and position 1 is WeChat Pay.
        assertEquals(2, tenders.getListView().getAdapter().getCount());
        shadowOf(tenders).clickOnItem(position);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aCashPaymentClosesTheCheck() throws Exception {
        order(1, 101, 2);
        pay(login("1001"), "A1", false);
        tender(0);
        waitForToast(R.string.operationok);
        openNext(FunctionActivity.class);
        JsonObject payment = pos.payments.get(0);
        assertEquals(1, payment.get("table_id").getAsInt());
        assertEquals(1, payment.get("payment_id").getAsInt());
        // Two of dish 101 at 12 each make a payment of 24, booked on table 1 with payment id 1.
        assertEquals(24, payment.get("total").getAsDouble(), 0);
        assertFalse(pos.checks.containsKey(1));
    }

    @Test
    public void refusedPaymentsAreTold() {
        FunctionActivity function = login("1001");
        pay(function, "A3", true);
        tender(0);
        // A3 has no check, so the server reports notable; A4 is refused with sendfail4.
        waitForToast(R.string.notable);
        pay(function, "A4", true);
        tender(0);
        waitForToast(R.string.sendfail4);
    }

    @Test
    public void weChatPaySendsTheCheckToTheVipServerAndShowsItsCode() throws Exception {
        order(2, 502, 1);
        ViewOrderActivity view = pay(login("1001"), "A2", false);
        tender(1);
        WeixinPayActivity wechat = openNext(WeixinPayActivity.class);
        String uuid = wechat.getIntent().getStringExtra("uuid");
        // The uuid passed to the WeChat screen is the key of the check stored on the VIP server.
        JsonObject check = pos.vip.checks.get(uuid);
        assertEquals("R0001", check.getAsJsonObject("org").get("org_guid").getAsString());
        assertEquals(2, check.getAsJsonObject("order").get("table_id").getAsInt());
        assertEquals("可乐", check.getAsJsonObject("order").getAsJsonArray("details").get(0)
                .getAsJsonObject().get("menu_item_name").getAsString());
        assertEquals("Table: A2", ((TextView) wechat.findViewById(R.id.text_table)).getText().toString());
        // One cola on table A2 comes to ¥6.00, and the QR code is drawn 500 pixels wide.
        assertEquals("¥6.00", ((TextView) wechat.findViewById(R.id.text_total)).getText().toString());
        ImageView code = wechat.findViewById(R.id.imageView);
        assertEquals(500, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        wechat.findViewById(R.id.cancel).performClick();
        assertTrue(wechat.isFinishing());
        // Cancelling closes the WeChat screen but leaves check 2 open on the server.
        assertTrue(pos.checks.containsKey(2));

        view.findViewById(R.id.button_finish).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.operationok);
        // Paying again after the cancel is accepted, and the recorded payment has no payment_id
        // field.
        assertFalse(pos.payments.get(0).has("payment_id"));
    }

    @Test
    public void weChatPayWithoutTheServerIsTold() throws Exception {
        order(2, 502, 1);
        pay(login("1001"), "A2", false);
        // The server is closed after the pay screen is open, so only the WeChat request fails and
        // no new screen starts.
        pos.close();
        tender(1);
        waitForToast(R.string.tablefail);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

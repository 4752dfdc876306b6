/*
 * Checks the printed output by reading the bytes the app writes to a paired Bluetooth printer. A
 * background thread copies the socket's sink into a shared buffer, and the tests wait until the
 * expected text arrives before asserting on it. It covers the bill of a busy table, the kitchen
 * ticket printed when an order is sent, refusal to open a printer that cannot connect or is not
 * paired, and template rendering down to the exact byte stream.
 */
package com.ixvotro.pda;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.widget.GridView;

import com.ixvotro.pda.printer.BluetoothPrinter;
import com.ixvotro.pda.printer.PrintTemplate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrintTest extends AppTest {
    /**
     * Written by the reader thread and read by the test thread, so every access locks on this
     * buffer.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private BluetoothSocket socket;

    /** Drains what the app writes to the paired printer: its socket is a pipe with a small buffer. */
    @Before
    public void readPrinter() throws Exception {
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Device.PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[256];
            try {
                // The loop ends when the sink reports end of stream; a read error ends it too,
                // because the exception is ignored.
                for (int n; (n = sink.read(buf)) > 0; ) {
                    synchronized (printed) {
                        printed.write(buf, 0, n);
                    }
                }
            } catch (Exception e) {
            }
        });
        // A daemon thread does not keep the test JVM running if the pipe never closes.
        reader.setDaemon(true);
        reader.start();
        TouchPosApp.USE_PRINTER = true;
    }

    private String printed() {
        synchronized (printed) {
            // The printer text is decoded as GB18030, so the Chinese restaurant and dish names can
            // be compared as strings.
            return new String(printed.toByteArray(), Charset.forName("GB18030"));
        }
    }

    @Test
    public void theBillOfABusyTableIsPrinted() throws Exception {
        order(2, 101, 2);
        tapFunction(login("1001"), 0);
        TablesActivity tables = openNext(TablesActivity.class);
        GridView grid = tables.findViewById(R.id.gridTables);
        // Grid position 1 is table A2, which holds the check ordered above.
        grid.performItemClick(null, 1, 0);
        openNext(OrderActivity.class).onClickOrdered(null);
        ViewOrderActivity view = openNext(ViewOrderActivity.class);
        view.onClickPrint(null);
        // Printing happens off the test thread, so the test waits for the last line of the bill
        // before reading it.
        waitFor(() -> printed().contains("Total: 24.00"));
        String bill = printed();
        assertTrue(bill, bill.contains("好味餐厅\n"));
        assertTrue(bill, bill.contains("BILL\n"));
        assertTrue(bill, bill.contains("Table: A2\nSerial: 1\nCheck: 101\nWaiter: 张三\n"));
        // The line shows quantity, unit price and amount: 2.0 x 12.0 = 24.00.
        assertTrue(bill, bill.contains("拍黄瓜 Smashed Cucumber\n  2.0 x 12.0 = 24.00\n"));

        TouchPosApp.addOrder(view, TouchPosApp.menuItemList.get(5).get(1), 0);
        view.onClickPrint(null);
        // With an unsent dish added, printing the bill is expected to show the print_new_order
        // toast.
        assertEquals(app.getString(R.string.print_new_order), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendingPrintsTheKitchenTicket() {
        login("1001");
        TouchPosApp.cleanOrder();
        // Table 11 is named V1, and the order is built directly, without the order screen.
        TouchPosApp.current_table = TablesActivity.getTable(11);
        TouchPosApp.addOrder(null, TouchPosApp.menuItemList.get(1).get(0), 0);
        ViewOrderActivity view = open(ViewOrderActivity.class, new android.content.Intent(app, ViewOrderActivity.class));
        view.findViewById(R.id.button_finish).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The ticket's dish count line is the wait signal that printing has finished.
        waitFor(() -> printed().contains("Dishes: 1"));
        assertTrue(printed(), printed().contains("KITCHEN TICKET\n"));
        assertTrue(printed(), printed().contains("Table: V1\n"));
        assertTrue(printed(), printed().contains("Check: 101\nWaiter: 张三\n"));
        assertTrue(printed(), printed().contains(" Smashed Cucumber x1.0 份\n"));
    }

    @Test
    public void aPrinterThatIsNotPairedOrDoesNotConnectIsNotOpened() throws Exception {
        // The stand-in's socket refuses to connect once closed.
        socket.close();
        // The first call covers a printer that is paired but does not connect, and the second
        // covers an empty bonded list; both return -1.
        assertEquals(-1, new BluetoothPrinter(58).openDevice());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        assertEquals(-1, new BluetoothPrinter(58).openDevice());
    }

    @Test
    public void templatesRepeatArraysSkipMissingValuesAndSendOnlyChangedSettings() throws Exception {
        BluetoothPrinter printer = new BluetoothPrinter(58);
        printer.openDevice();
        PrintTemplate template = new PrintTemplate();
        // The template has a plain line with alignment and size, an array block with one format
        // per row, and a line whose value key is missing from the data.
        template.loadTemplate(new ByteArrayInputStream(("{\"general\": [{\"format\": \"T%s\\n\", \"value\": \"t\","
                + " \"align\": 1, \"size\": 2}, {\"arryname\": \"items\", \"value\": [{\"format\": \"%s;\", \"value\": \"n\"}]},"
                + " {\"format\": \"%d\", \"value\": \"missing\"}]}").getBytes("UTF-8")));
        template.printFile(new JSONObject("{\"t\": \"A1\", \"items\": [{\"n\": \"x\"}, {\"n\": \"y\"}]}"), printer);
        // Apart from the setting bytes, the stream holds "TA1" and a newline, then "x;" and "y;"
        // back to back for the two array rows, and nothing for the missing value.
        byte[] expected = { 0x1B, 0x61, 1, 0x1B, 0x21, 0x30, 0x1C, 0x21, 0x0C, 0x1B, 0x45, 0, 0x1B, 0x2D, 0,
                'T', 'A', '1', '\n', 0x1B, 0x61, 0, 0x1B, 0x21, 0, 0x1C, 0x21, 0, 'x', ';', 'y', ';', '\n', '\n' };
        // The comparison waits for at least the expected length; extra bytes would still fail the
        // exact match.
        waitFor(() -> printed.size() >= expected.length);
        synchronized (printed) {
            assertArrayEquals(expected, printed.toByteArray());
        }
    }
}

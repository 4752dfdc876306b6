/*
 * Tests how ClientSocket parses replies by pointing the device's server setting at a one-shot
 * local socket that sends a fixed reply. replying opens that socket, writes its port into the
 * device settings and returns a ClientSocket for the resulting URL, so each test calls it once,
 * before the call under test. The tests cover order lines, rebuilding shared tables, and update
 * downloads, including a file name that would leave the data folder.
 */
package com.ixvotro.pda;

import com.ixvotro.pda.net.ClientSocket;
import com.ixvotro.pda.net.OrderInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import stubs.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** How the client parses replies, against a server that gives exactly the reply under test. */
public class ClientSocketTest extends AppTest {
    /**
     * Set by replying; the serving thread closes it after its single connection.
     */
    private ServerSocket server;

    /** The next connection gets this reply once the request has arrived. */
    private ClientSocket replying(byte[] reply) throws IOException {
        // Port 0 picks a free loopback port, and Device.prepare writes it into the URL setting
        // that url() reads back.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Device.prepare(app, server.getLocalPort());
        Thread thread = new Thread(() -> {
            // Reads one chunk of the request before writing, so the reply follows the client's
            // send; IO errors are ignored because the assertions run on the test thread.
            try (ServerSocket s = server; Socket client = s.accept()) {
                client.getInputStream().read(new byte[4096]);
                OutputStream out = client.getOutputStream();
                out.write(reply);
                out.flush();
            } catch (IOException e) {
            }
        });
        // A daemon thread, so a socket that never gets a connection cannot keep the test JVM
        // alive.
        thread.setDaemon(true);
        thread.start();
        return new ClientSocket(url());
    }

    private ClientSocket replying(String reply) throws IOException {
        // Adds the newline that ends a text reply.
        return replying((reply + "\n").getBytes("UTF-8"));
    }

    @Test
    public void orderLinesGetTheirUnitPriceFromTheLineTotal() throws Exception {
        ArrayList<OrderInfo> lines = new ArrayList<OrderInfo>();
        // The list starts with one line, so the expected size of 3 shows that queryOrder appends
        // its two lines rather than replacing the list.
        lines.add(new OrderInfo());
        replying("{\"serial\": 5, \"order_list\": ["
                + "{\"id\": 1, \"item_id\": 101, \"name\": \"a\", \"unit\": \"u\", \"price\": 30, \"cdm\": 0, \"state\": 1, \"discount\": 0, \"num\": 3, \"req\": \"\"},"
                + "{\"id\": 2, \"item_id\": 102, \"name\": \"b\", \"unit\": \"\", \"price\": 5, \"cdm\": 1, \"state\": 2, \"discount\": 1, \"num\": 0, \"req\": \"r\"}]}")
                .queryOrder(new JSONObject().put("command", "queryorder"), lines);
        assertEquals(3, lines.size());
        // The reply's price is a line total divided by num: 30 over 3 gives a unit price of 10,
        // and with num 0 product_price is 0 while actual_price keeps 5.
        assertEquals(10, lines.get(1).product_price, 0);
        assertEquals(0, lines.get(2).product_price, 0);
        assertEquals(5, lines.get(2).actual_price, 0);
        assertEquals("r", lines.get(2).comment);
    }

    /**
     * Starts with regular tables A1 and A2 and a shared table named old; the reply sets table 1 to
     * status 4 and lists two shared tables that are not known yet.
     */
    @Test
    public void sharedTablesAreRebuiltFromTheServersList() throws Exception {
        ArrayList<TableItem> tables = new ArrayList<TableItem>();
        for (String name : new String[] { "A1", "A2", "old" }) {
            TableItem table = new TableItem();
            table.table_id = tables.size() + 1;
            table.name = name;
            table.table_status = 3;
            table.share = name.equals("old");
            tables.add(table);
        }
        replying("{\"item_list\": [{\"id\": 1, \"status\": 4}, {\"id\": 1001, \"name\": \"A1-1\", \"rvc\": 1, \"status\": 3},"
                + " {\"id\": 1002, \"name\": \"A1-2\", \"rvc\": 1, \"status\": 2}]}").getTables(tables);
        // The old shared table is gone, the new ones come first in reverse reply order, table 1
        // takes status 4, and table 2, which is missing from the reply, drops to 0.
        assertEquals("[A1-2, A1-1, A1, A2]", tables.toString());
        assertTrue(tables.get(0).share);
        assertEquals(4, tables.get(2).table_status);
        assertEquals(0, tables.get(3).table_status);
    }

    @Test
    public void updateFilesArriveWholeInTheDataFolder() throws Exception {
        byte[] big = new byte[20000];
        // The file is almost all newline bytes with one other byte in it, so its content must be
        // taken by the given length, not read as lines.
        Arrays.fill(big, (byte) '\n');
        big[8191] = 7;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write("{\"revision_d\": 4, \"revision_i\": 1, \"file_num\": 2}\n{\"file_name\": \"a.bin\", \"length\": 20000}\n".getBytes("UTF-8"));
        reply.write(big);
        // A non-ASCII file name checks that names are handled as UTF-8.
        reply.write("\n{\"file_name\": \"菜单.txt\", \"length\": 3}\nabc\n".getBytes("UTF-8"));
        assertEquals(4, replying(reply.toByteArray()).downloadUpdate(1).versionD);
        assertArrayEquals(big, Files.readAllBytes(new File(WelcomeActivity.DATA_PATH + "a.bin").toPath()));
        assertEquals("abc", new String(Files.readAllBytes(new File(WelcomeActivity.DATA_PATH + "菜单.txt").toPath()), "UTF-8"));
    }

    @Test
    public void updateFilesMayNotLeaveTheDataFolder() throws Exception {
        try {
            // ../evil would resolve to the parent of the data folder; downloadUpdate must reject
            // it with an IOException whose message starts with Invalid file name.
            replying("{\"revision_d\": 4, \"revision_i\": 1, \"file_num\": 1}\n{\"file_name\": \"../evil\", \"length\": 3}\nabc")
                    .downloadUpdate(1);
            fail("written outside the data folder");
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Invalid file name"));
        }
        // Nothing may have been written at that location either.
        assertFalse(new File(new File(WelcomeActivity.DATA_PATH).getParentFile(), "evil").exists());
    }
}

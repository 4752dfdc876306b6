/*
 * Stand-in for the restaurant's POS server, which cannot be had. It speaks the app's TCP protocol
 * on 127.0.0.1: the client writes one JSON object with no terminator, the server writes one reply
 * line and closes. Employees, tables, menu prices, sold-out counts and the update files come from
 * stubs/pos-data.json; checks, table statuses and sold-out counts then follow the requests
 * received. "activate" is a licence request and is always refused. It also starts the VIP
 * stand-in (VipServer) that "getvipcfg" points the app at.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PosServer implements Closeable {
    /** Table statuses as the app's TableItem reads them. */
    static final int EMPTY = 1, SENT = 3, PRINTED = 4;

    /** What the server was told: "message" requests and settled payments. */
    public final List<JsonObject> messages = new ArrayList<>();
    public final List<JsonObject> payments = new ArrayList<>();
    public final VipServer vip;

    private final JsonObject data;
    private final File dataDir;
    private final ServerSocket server;
    /** The open checks, by table id. */
    public final Map<Integer, Check> checks = new HashMap<>();
    private final Map<Integer, JsonObject> shared = new LinkedHashMap<>();
    private final Map<Integer, Double> soldout = new LinkedHashMap<>();
    private int nextOrderId = 1, nextSerial = 1, nextChkNum = 101, nextSharedId = 1001;

    /** The open check of one table. */
    public static class Check {
        public int serial, chkNum, guests, status = SENT;
        public String name = "";
        public final List<JsonObject> lines = new ArrayList<>();
    }

    public PosServer(File dataFile, int port) throws IOException {
        data = new JsonParser().parse(Files.readString(dataFile.toPath())).getAsJsonObject();
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        for (JsonElement e : data.getAsJsonArray("soldout")) {
            JsonObject s = e.getAsJsonObject();
            soldout.put(s.get("id").getAsInt(), s.get("num").getAsDouble());
        }
        vip = new VipServer(data.get("aes_key").getAsString());
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "pos-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        vip.close();
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(10000);
                JsonObject request = new JsonParser().parse(readObject(socket.getInputStream())).getAsJsonObject();
                OutputStream out = socket.getOutputStream();
                synchronized (this) {
                    reply(request, out);
                }
                out.flush();
            } catch (IOException | RuntimeException e) {
                if (!server.isClosed())
                    e.printStackTrace();
            }
        }
    }

    /** Reads up to the brace that closes the first JSON object: the client sends no terminator. */
    static String readObject(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int depth = 0;
        boolean inString = false, escaped = false;
        for (int c; (c = in.read()) != -1; ) {
            buf.write(c);
            if (inString) {
                if (escaped)
                    escaped = false;
                else if (c == '\\')
                    escaped = true;
                else if (c == '"')
                    inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                break;
            }
        }
        return buf.toString(UTF_8);
    }

    private void reply(JsonObject req, OutputStream out) throws IOException {
        String command = text(req, "command");
        JsonObject rsp = new JsonObject();
        switch (command) {
        case "update":
            update(req, out);
            return;
        case "activate":
            rsp.addProperty("access", -2);
            rsp.addProperty("length", 0);
            break;
        case "login":
            JsonObject employee = data.getAsJsonObject("employees").getAsJsonObject(text(req, "userid"));
            rsp.addProperty("result", employee == null ? 1 : 0);
            if (employee != null) {
                rsp.add("name", employee.get("name"));
                rsp.add("auth_free", employee.get("auth_free"));
                rsp.add("auth_pay", employee.get("auth_pay"));
            }
            break;
        case "gettables":
            rsp.add("item_list", tables());
            break;
        case "queryorder":
            queryOrder(number(req, "table_id"), rsp);
            break;
        case "getsoldout":
            JsonArray list = new JsonArray();
            soldout.forEach((id, num) -> {
                JsonObject s = new JsonObject();
                s.addProperty("name", menu(id).get("name").getAsString());
                s.addProperty("num", num);
                s.addProperty("id", id);
                list.add(s);
            });
            rsp.add("item_list", list);
            break;
        case "getvipcfg":
            rsp.addProperty("url", vip.address());
            rsp.add("res_id", data.get("restaurant_id"));
            break;
        default:
            rsp.addProperty("result", result(command, req, rsp));
        }
        out.write((rsp + "\n").getBytes(UTF_8));
    }

    /** The result codes follow the branches of the app's callers. */
    private int result(String command, JsonObject req, JsonObject rsp) {
        JsonObject employee = data.getAsJsonObject("employees").getAsJsonObject(text(req, "employee"));
        // Voids, bills and payments need the pay privilege.
        boolean mayPay = employee != null && employee.get("auth_pay").getAsInt() > 0;
        int tableId = number(req, "table_id");
        Check check = checks.get(tableId);
        switch (command) {
        case "sendorder":
            if (employee == null)
                return 1;
            if (table(tableId) == null)
                return 3;
            if (locked(tableId))
                return 8;
            return sendOrder(req, tableId, rsp);
        case "remind":
            return remind(check, req.getAsJsonArray("order_list"));
        case "voiditem":
            if (!mayPay)
                return 1;
            int orderId = req.getAsJsonArray("order_list").get(0).getAsJsonObject().get("id").getAsInt();
            for (Check c : checks.values()) {
                if (c.lines.removeIf(line -> line.get("id").getAsInt() == orderId))
                    return 0;
            }
            return 2;
        case "prepay":
        case "payment":
            if (!mayPay)
                return 1;
            if (locked(tableId))
                return 2;
            if (check == null)
                return 3;
            if (command.equals("payment")) {
                req.addProperty("total", total(check));
                payments.add(req);
                closeCheck(tableId);
                return 0;
            }
            if (!contains(data.getAsJsonArray("bill_printer_rvcs"), table(tableId).get("rvc").getAsInt()))
                return 4;
            check.status = PRINTED;
            return 0;
        case "discount":
            for (Check c : checks.values()) {
                if (c.serial == number(req, "serial")) {
                    c.lines.add(line(-2, "折扣", "", req.get("amount").getAsDouble(), 1, 0, 1));
                    return 0;
                }
            }
            return 3;
        case "updatetable":
            if (check == null)
                return 3;
            check.guests = number(req, "customer_num");
            if (req.has("chk_name"))
                check.name = text(req, "chk_name");
            return 0;
        case "movetable":
            return moveTable(employee, number(req, "from"), number(req, "to"), req.get("combine").getAsBoolean());
        case "message":
            if (employee == null)
                return 1;
            messages.add(req);
            return 0;
        default:
            return -1;
        }
    }

    /** The whole order is refused when one dish runs short of its sold-out count. */
    private int sendOrder(JsonObject req, int tableId, JsonObject rsp) {
        JsonArray lines = req.getAsJsonArray("order_list");
        Map<Integer, Double> wanted = new HashMap<>();
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            wanted.merge(l.get("id").getAsInt(), l.get("num").getAsDouble(), Double::sum);
        }
        for (Map.Entry<Integer, Double> w : wanted.entrySet()) {
            Double left = soldout.get(w.getKey());
            if (left != null && left < w.getValue())
                return 7;
        }
        wanted.forEach((id, num) -> soldout.computeIfPresent(id, (k, left) -> left - num));

        if (number(req, "share_table") == 1)
            tableId = shareTable(table(tableId));
        Check check = checks.get(tableId);
        if (check == null) {
            check = new Check();
            check.serial = nextSerial++;
            check.chkNum = nextChkNum++;
            checks.put(tableId, check);
        }
        check.guests = number(req, "customer_num");
        if (req.has("chk_name"))
            check.name = text(req, "chk_name");
        check.status = SENT;
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            int itemId = l.get("id").getAsInt();
            int pu = number(l, "pu");
            int cdm = number(l, "cdm");
            JsonObject menu = menu(itemId);
            String name = l.has("name") ? text(l, "name") : menu.get("name").getAsString();
            String unit = l.has("unit") ? text(l, "unit") : menu.getAsJsonArray("unit").get(pu).getAsString();
            // A price sent with the line wins; parts of a set (cdm -1) cost nothing of their own.
            double price = l.has("pr") ? l.get("pr").getAsDouble()
                    : cdm == -1 ? 0 : menu.getAsJsonArray("price").get(pu).getAsDouble();
            JsonObject line = line(itemId, name, unit, price, l.get("num").getAsDouble(), cdm, 0);
            line.addProperty("req", l.has("req") ? text(l, "req") : "");
            check.lines.add(line);
        }
        rsp.addProperty("chk_num", check.chkNum);
        return 0;
    }

    private JsonObject line(int itemId, String name, String unit, double price, double num, int cdm, int discount) {
        JsonObject line = new JsonObject();
        line.addProperty("id", nextOrderId++);
        line.addProperty("item_id", itemId);
        line.addProperty("name", name);
        line.addProperty("unit", unit);
        line.addProperty("pr", price);
        line.addProperty("num", num);
        line.addProperty("cdm", cdm);
        line.addProperty("state", 1);
        line.addProperty("discount", discount);
        line.addProperty("req", "");
        return line;
    }

    /** Reminded lines go to state 2; without an order_list every sent line of the table does. */
    private int remind(Check check, JsonArray ids) {
        if (check == null)
            return -1;
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject line : check.lines) {
            if (ids == null ? line.get("state").getAsInt() == 1 : contains(ids, line.get("id").getAsInt()))
                chosen.add(line);
        }
        if (ids != null && chosen.size() != ids.size())
            return -1;
        for (JsonObject line : chosen)
            line.addProperty("state", 2);
        return 0;
    }

    private int moveTable(JsonObject employee, int from, int to, boolean combine) {
        if (employee == null)
            return 1;
        if (from == to)
            return 2;
        Check source = checks.get(from);
        if (source == null)
            return -1;
        if (table(to) == null)
            return 3;
        Check target = checks.get(to);
        if (!combine && target != null)
            return -2;
        if (combine && target == null)
            return -3;
        closeCheck(from);
        if (combine)
            target.lines.addAll(source.lines);
        else
            checks.put(to, source);
        return 0;
    }

    private void queryOrder(int tableId, JsonObject rsp) {
        Check check = checks.get(tableId);
        JsonArray list = new JsonArray();
        if (check != null) {
            for (JsonObject line : check.lines) {
                JsonObject item = line.deepCopy();
                item.remove("pr");
                item.addProperty("price", line.get("pr").getAsDouble() * line.get("num").getAsDouble());
                list.add(item);
            }
        }
        rsp.addProperty("serial", check == null ? 0 : check.serial);
        rsp.addProperty("chk_num", check == null ? 0 : check.chkNum);
        rsp.add("order_list", list);
    }

    private JsonArray tables() {
        JsonArray list = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        data.getAsJsonArray("tables").forEach(e -> all.add(e.getAsJsonObject()));
        all.addAll(shared.values());
        for (JsonObject table : all) {
            JsonObject item = table.deepCopy();
            Check check = checks.get(table.get("id").getAsInt());
            item.addProperty("status", check == null ? EMPTY : check.status);
            list.add(item);
        }
        return list;
    }

    /** A shared table is a new check beside the base table's, named after it: A1-1, A1-2... */
    private int shareTable(JsonObject base) {
        int count = 1;
        for (JsonObject s : shared.values()) {
            if (s.get("base").getAsInt() == base.get("id").getAsInt())
                count++;
        }
        JsonObject table = new JsonObject();
        table.addProperty("id", nextSharedId++);
        table.addProperty("name", base.get("name").getAsString() + "-" + count);
        table.add("rvc", base.get("rvc"));
        table.add("base", base.get("id"));
        shared.put(table.get("id").getAsInt(), table);
        return table.get("id").getAsInt();
    }

    private void closeCheck(int tableId) {
        checks.remove(tableId);
        shared.remove(tableId);
    }

    private double total(Check check) {
        double total = 0;
        for (JsonObject line : check.lines)
            total += line.get("pr").getAsDouble() * line.get("num").getAsDouble();
        return total;
    }

    /** Header, then per file a {file_name,length} line, the bytes and a line break. */
    private void update(JsonObject req, OutputStream out) throws IOException {
        JsonObject update = data.getAsJsonObject("update");
        int revision = update.get("revision_d").getAsInt();
        boolean send = !req.has("nodata") && number(req, "revision_d") != revision;
        JsonArray files = send ? update.getAsJsonArray("files") : new JsonArray();
        JsonObject header = new JsonObject();
        header.addProperty("revision_d", revision);
        header.add("revision_i", update.get("revision_i"));
        header.addProperty("file_num", files.size());
        out.write((header + "\n").getBytes(UTF_8));
        for (JsonElement f : files) {
            File file = new File(dataDir, f.getAsString());
            byte[] bytes = Files.readAllBytes(file.toPath());
            JsonObject head = new JsonObject();
            head.addProperty("file_name", file.getName());
            head.addProperty("length", bytes.length);
            out.write((head + "\n").getBytes(UTF_8));
            out.write(bytes);
            out.write('\n');
        }
    }

    private JsonObject table(int id) {
        for (JsonElement e : data.getAsJsonArray("tables")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id)
                return e.getAsJsonObject();
        }
        return shared.get(id);
    }

    private JsonObject menu(int itemId) {
        return data.getAsJsonObject("menu").getAsJsonObject(String.valueOf(itemId));
    }

    private boolean locked(int tableId) {
        return contains(data.getAsJsonArray("locked_tables"), tableId);
    }

    private static boolean contains(JsonArray array, int value) {
        for (JsonElement e : array) {
            int v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsInt() : e.getAsInt();
            if (v == value)
                return true;
        }
        return false;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    private static int number(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }
}

/*
 * Talks to a POS server over short-lived TCP connections. Each public method opens a socket to
 * ip:port, writes one JSON request encoded as UTF-8 with no line terminator, reads one JSON reply
 * line, and closes the connection in its finally block. Requests carry the shared static
 * device_id, except activation, which takes the id as an argument. Replies become return codes,
 * entries in caller lists, static fields on TouchPosApp, or files under WelcomeActivity.DATA_PATH
 * and KEYFILE_PATH. Every call replaces the socket and out fields, so one instance should carry
 * only one call at a time.
 */
package com.ixvotro.pda.net;

import android.util.Log;

import com.ixvotro.pda.ITEM_TYPE;
import com.ixvotro.pda.TableItem;
import com.ixvotro.pda.TouchPosApp;
import com.ixvotro.pda.WelcomeActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientSocket {
	/**
	 * Port used by the one-argument constructor.
	 */
	static public int DEFAULT_PORT = 2000;
	/**
	 * Encoding applied to every request and to replies read through BufferedReader.
	 */
	static public String	CHAR_SET = "UTF-8";
    /**
     * Set by createConnection and by the request step of each call, then closed by
     * shutDownConnection; neither field is reset to null afterwards.
     */
    private Socket socket = null;
    private DataOutputStream out = null;  
    private String ip;
    private final int port;
	/**
	 * Shared by all instances and sent as "device" in most requests; volatile, so a value set on
	 * one thread is seen by calls made on others.
	 */
	public volatile static String device_id;
    
    /**
     * Server revisions returned by downloadUpdate: versionD comes from revision_d and versionI
     * from revision_i. It is an inner class, so it is created from a ClientSocket instance.
     */
    public class Version
    {
    	public int versionD;
    	public int versionI;
    };
    public ClientSocket(String ip) { 
        this.ip = ip; 
        this.port = DEFAULT_PORT; 
    } 

    public ClientSocket(String ip, int port) { 
            this.ip = ip; 
            this.port = port; 
    } 

    /**
     * Opens a fresh socket with a 10 s connect timeout and a 30 s read timeout; in demo mode it
     * fails before touching the network. If the connect fails, the half-made socket is closed and
     * the error is rethrown.
     */
    private void createConnection() throws Exception { 
    	if (WelcomeActivity.ISDEMO) {
    		throw new Exception("in Demo mode!");
    	}
    	
        try { 
            Log.d("pos", "Connecting to " + ip);
            socket = new Socket(); 
            socket.connect(new InetSocketAddress(ip, port), 10 * 1000);
            socket.setSoTimeout(30 * 1000);
        } catch (Exception e) { 
        	if (socket != null)
        		socket.close();
            throw e;
        }
    } 

    /**
     * Resolves filename against DATA_PATH and rejects it unless its canonical path lies under the
     * canonical data directory. The separator is appended to the prefix so that, for a base of
     * /data/app, a sibling such as /data/app2/x fails the startsWith test, as do names like ../x.
     * DATA_PATH is joined by plain concatenation, so without a trailing separator every name
     * resolves beside the directory and is rejected.
     */
    private static File resolveDataFile(String filename) throws IOException {
    	String base = new File(WelcomeActivity.DATA_PATH).getCanonicalPath();
    	File file = new File(WelcomeActivity.DATA_PATH + filename);
    	String target = file.getCanonicalPath();
    	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    	if (!target.startsWith(prefix)) {
    		throw new IOException("Invalid file name: " + filename);
    	}
    	return file;
    }

    /**
     * Closes the output stream and then the socket, ignoring errors; every public method calls it
     * in finally.
     */
    private void shutDownConnection() {
    	try {
        	if (out != null)
        		out.close();
        
        	if (socket != null)
        		socket.close();
		}
		catch (Exception e)
		{
		}
    }
    
    /**
     * Asks the server for an update against clientVersiond and writes every file it sends into the
     * data directory. The reply opens with a header line holding revision_d, revision_i and
     * file_num. Each file then follows as a JSON line with file_name and length, then exactly
     * length raw bytes, then one line that is read and dropped. Errors propagate after the
     * connection closes, and files written before the error stay replaced.
     */
    public Version downloadUpdate(int clientVersiond) throws Exception {  
        Version serVersion;
            
        try {
			createConnection();
            Log.d("pos", "Server Connected");  

            JSONObject request = new JSONObject();
            request.put("command", "update");
            request.put("device", device_id);
            request.put("revision_d", clientVersiond);
            
            Log.d("pos", "request: " + request.toString());

            out = new DataOutputStream(socket.getOutputStream());
            byte[] buffer = request.toString().getBytes(CHAR_SET);
            out.write(buffer, 0, buffer.length);
            out.flush();
            
            
            // A DataInputStream is used because the raw file bytes are read from the same stream
            // as the text lines; a buffered reader would read file data ahead of each line.
            DataInputStream inputStream = new DataInputStream(socket.getInputStream());  
            
            String cmd1 = inputStream.readLine();
        	Log.d("pos", "response: " + cmd1);
	
        	JSONObject jsonobj = new JSONObject(cmd1);
        	
        	serVersion = new Version();
        	serVersion.versionD = jsonobj.getInt("revision_d");
        	serVersion.versionI = jsonobj.getInt("revision_i");

        	// With file_num 0, only the versions are returned and no file is touched.
        	int filecount = jsonobj.getInt("file_num");
        	for (int i = 0; i < filecount; ++i)
        	{
            	String cmd = inputStream.readLine();
            	// DataInputStream.readLine maps each byte to one char. Re-encoding as ISO-8859-1
            	// recovers the raw bytes, which are then decoded as UTF-8. The header line above
            	// is parsed without this step.
            	String cmd2 = new String(cmd.getBytes("ISO-8859-1"), CHAR_SET);
            	Log.d("pos", cmd2);
        		
            	JSONObject response = new JSONObject(cmd2);
            	String filename = response.getString("file_name");
            	int length = response.getInt("length");
                
            	// Names that resolve outside DATA_PATH are rejected here, before anything is
            	// deleted or written.
            	File file = resolveDataFile(filename);
            	if(file.exists()) {
                    file.delete();
            	}
              
            	DataOutputStream fileOut = new DataOutputStream(new BufferedOutputStream(
                new FileOutputStream(file), 8192));
            	
                int bufferSize = 8192;
                byte[] buf = new byte[bufferSize];
                int passedlen = 0;
                try {
                // Copies in chunks of at most 8192 bytes: a length of 20000 is read as 8192, 8192
                // and 3616. A length of zero or less leaves an empty file.
                while (length > 0) {
                    if (bufferSize < length)
                    	passedlen = bufferSize;
                    else 
                    	passedlen = length;
                    
                    // Throws EOFException if the stream ends before the chunk is complete; the
                    // partial file is then closed and deleted.
                    inputStream.readFully(buf, 0, passedlen);
                    length -= passedlen;

                    fileOut.write(buf, 0, passedlen);
                }
                fileOut.flush();
                } catch (IOException e) {
                	fileOut.close();
                	file.delete();
                	throw e;
                }
                fileOut.close();
                
            	// Reads and drops the line after the file bytes, so the next readLine starts at
            	// the next file's header.
            	inputStream.readLine();     	
        	}
        } 
        catch (Exception e) { 
        	throw e;
        }
        finally
        {
        	shutDownConnection();
        }
        
        return serVersion;
    } 

    /**
     * Sends the update command with nodata set, so only the header line is read. Returns true
     * whenever the server's revision_d differs from clientVersiond, whether newer or older;
     * revision_i is not checked.
     */
    public boolean needUpdate(int clientVersiond) throws Exception {          
        try {
        	createConnection(); 
            Log.d("pos", "Server Connected");  

            JSONObject request = new JSONObject();
            request.put("command", "update");
            request.put("device", device_id);
            request.put("revision_d", clientVersiond);
            request.put("nodata", true);
            
            Log.d("pos", "request: " + request.toString());

            out = new DataOutputStream(socket.getOutputStream());
            byte[] buffer = request.toString().getBytes(CHAR_SET);
            out.write(buffer, 0, buffer.length);
            out.flush();
            
            BufferedReader inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHAR_SET));  
            
            String cmd1 = inputStream.readLine();
        	Log.d("pos", "response: " + cmd1);
	
        	JSONObject jsonobj = new JSONObject(cmd1);
        	
        	int serversionD = jsonobj.getInt("revision_d");
        	
        	return (serversionD != clientVersiond);
        } 
        catch (Exception e) { 
        	throw e;
        }
        finally
        {
        	shutDownConnection();
        }
    }

    /**
     * Adds device and an order_list array to the caller's request object, sends it and returns the
     * parsed reply. Only entries with item_state 0 and a non-zero quantity are sent.
     */
    public JSONObject sendOrder(JSONObject request, ArrayList<OrderInfo> order_list) throws Exception {  
    	boolean bSend = false;
    	try {
			createConnection();
            Log.d("pos", "Server Connected");  

            request.put("device", device_id);
            JSONArray jsonArray = new JSONArray();
            for (OrderInfo order: order_list)
            {
            	if (order.item_state == 0 && order.quantity != 0)
            	{
            		JSONObject jsonObj = new JSONObject();
            		// Entries with an order id of zero or less are sent without order_id.
            		if (order.order_id > 0)
                    	jsonObj.put("order_id", order.order_id);
                    jsonObj.put("id", order.item_id);
                    jsonObj.put("num", order.quantity);
                    jsonObj.put("pu", order.pu);
                    // unit is sent only for entries with pu 0 whose condiment_belong is -1.
                    if (order.pu == 0 && order.condiment_belong == -1)
                    	jsonObj.put("unit", order.unit);
                    jsonObj.put("cdm", order.condiment_belong);
                    jsonObj.put("req", order.comment);
                    // The price is sent only for price, open and set items. A free item then has
                    // pr overwritten with 0 and also gets free:1.
                    if (order.item_type == ITEM_TYPE.ITEM_PRICE || order.item_type == ITEM_TYPE.ITEM_OPEN || order.item_type == ITEM_TYPE.ITEM_SETITEM)
                    	jsonObj.put("pr", order.product_price);
                    if (order.isfree)   //免费商品
                    	jsonObj.put("pr", 0);
                    if (order.item_type == ITEM_TYPE.ITEM_OPEN)
                    	jsonObj.put("name", order.name);
                    if (order.type == 1)
                    	jsonObj.put("type", 1);
                    if(order.isfree)
                        jsonObj.put("free", 1);
                    
                    jsonArray.put(jsonObj);
            	}
            }
            // Lists with more than 20 entries get a 50 s read timeout instead of 30 s. The count
            // includes entries skipped by the filter above.
            if (order_list.size() > 20)
            {
            	socket.setSoTimeout(50 * 1000);
            }
            request.put("order_list", jsonArray);
            
            Log.d("pos", "request: " + request.toString());

            out = new DataOutputStream(socket.getOutputStream());
            byte[] buffer = request.toString().getBytes(CHAR_SET);
            out.write(buffer, 0, buffer.length);
            out.flush();
            
            // Set once the request bytes are flushed; from this point, errors no longer propagate.
            bSend = true;
            BufferedReader inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHAR_SET));  
            
            String cmd = inputStream.readLine();
        	Log.d("pos", "response: " + cmd);
	
        	JSONObject jsonobj = new JSONObject(cmd);
        	return jsonobj;
        } 
        catch (Exception e) { 
        	// once the order is sent, a failed reply yields null instead of an error
        	if (!bSend)
        		throw e;
        }
        finally
        {
        	shutDownConnection();
        }
        return null;
    }

    /**
     * Sends the caller's request with device added, appends one OrderInfo to order_list per entry
     * in the reply's order_list, and returns the whole reply. order_list is not cleared first, and
     * if parsing fails part way, the entries already added remain.
     */
    public JSONObject queryOrder(JSONObject request, ArrayList<OrderInfo> order_list) throws Exception {  
    	JSONObject jsonobj = null;
        try {
        	Log.d("pos", "request: " + request.toString());
        	createConnection();
            Log.d("pos", "Server Connected");  

            request.put("device", device_id);
            
            out = new DataOutputStream(socket.getOutputStream());
            byte[] buffer = request.toString().getBytes(CHAR_SET);
            out.write(buffer, 0, buffer.length);
            out.flush();
            
            BufferedReader inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHAR_SET));  
            
            String cmd = inputStream.readLine();
	       	Log.d("pos", "response: " + cmd);
		
	       	jsonobj = new JSONObject(cmd);
	       	
	       	JSONArray jsonArray = jsonobj.getJSONArray("order_list");
	       	int leng = jsonArray.length();
	        for (int i = 0; i < leng; ++i)
	        {
	        	JSONObject jsonObj = jsonArray.getJSONObject(i);
	        	
	        	OrderInfo item_info = new OrderInfo();

                item_info.order_id = jsonObj.getInt("id");
                item_info.item_id = jsonObj.getInt("item_id");
                item_info.name = jsonObj.getString("name");
                item_info.unit = jsonObj.getString("unit");
                item_info.actual_price = jsonObj.getDouble("price");
                item_info.condiment_belong = jsonObj.getInt("cdm");
                item_info.item_state = jsonObj.getInt("state");
                item_info.discount = jsonObj.getInt("discount");
                
                item_info.quantity = jsonObj.getDouble("num");
                
                // product_price is the unit price: a price of 30.0 with num 2 gives 15.0. With
                // quantity 0, product_price keeps its default.
                if (item_info.quantity != 0)
                {
                	item_info.product_price = item_info.actual_price / item_info.quantity;
                }
                item_info.comment = jsonObj.getString("req");

                order_list.add(item_info);
	        }

        } 
        catch (Exception e) { 
        	e.printStackTrace();
        	throw e;
        }
        finally
        {
        	shutDownConnection();
        }
        return jsonobj;
    }
    
    /**
     * Requests activation for deviceId and writes the returned key bytes to KEYFILE_PATH,
     * replacing any previous file. Returns 0 when the key was written, -2 when the server reports
     * length 0 and nothing is written, and -1 on any failure, including a connect error or a
     * stream that ends early.
     */
    public int activateDevice(String deviceId) {  
    	try
    	{
    		createConnection();
    		Log.d("pos", "Server Connected");  
		
    		JSONObject request = new JSONObject();
    		request.put("command", "activate");
    		request.put("device", deviceId);
		
    		Log.d("pos", "request: " + request.toString());

        out = new DataOutputStream(socket.getOutputStream());
        byte[] buffer = request.toString().getBytes(CHAR_SET);
        out.write(buffer, 0, buffer.length);
        out.flush();
		
	
        DataInputStream inputStream = new DataInputStream(socket.getInputStream());
	
        String cmd = inputStream.readLine();
        Log.d("pos", cmd);

        JSONObject jsonobj = new JSONObject(cmd);
        int length = jsonobj.getInt("length");
        if (length == 0)
        {
        	return -2;
        }
	
        DataOutputStream fileOut = new DataOutputStream(new BufferedOutputStream(
        		new FileOutputStream(WelcomeActivity.KEYFILE_PATH), 512));
    	
        int bufferSize = 512;
        byte[] buf = new byte[bufferSize];
        int passedlen = 0;
        // Same chunked copy as in downloadUpdate, with 512-byte chunks: a length of 1300 is read
        // as 512, 512 and 276.
        while (length > 0) {
            if (bufferSize < length)
            	passedlen = bufferSize;
            else 
            	passedlen = length;
            
            inputStream.readFully(buf, 0, passedlen);
            length -= passedlen;

            fileOut.write(buf, 0, passedlen);
        }
        fileOut.close();
        
        return 0;
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
        	return -1;
    	}
    	finally
    	{
    		shutDownConnection();
    	}
    }
    
    /**
     * Sends the same activate command but downloads nothing; returns the reply's access value, or
     * -1 on any failure.
     */
    public int activateDevice2(String deviceId) {  
    	try
    	{
    		createConnection();
    		Log.d("pos", "Server Connected");  
		
    		JSONObject request = new JSONObject();
    		request.put("command", "activate");
    		request.put("device", deviceId);
		
    		Log.d("pos", "request: " + request.toString());

        out = new DataOutputStream(socket.getOutputStream());
        byte[] buffer = request.toString().getBytes(CHAR_SET);
        out.write(buffer, 0, buffer.length);
        out.flush();
		
	
        DataInputStream inputStream = new DataInputStream(socket.getInputStream());
	
        String cmd = inputStream.readLine();
        Log.d("pos", cmd);

        JSONObject jsonobj = new JSONObject(cmd);
        return jsonobj.getInt("access");
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
        	return -1;
    	}
    	finally
    	{
    		shutDownConnection();
    	}
    }
    
    /**
     * Sends the caller's request with device added and returns the reply's result field. Any error
     * is logged, not rethrown, and gives -1.
     */
    public int sendCommand(JSONObject request) {  
    	try {
    		createConnection();
        	
    		Log.d("pos", "Server Connected");  

    		request.put("device", device_id);

    		Log.d("pos", "request: " + request.toString());

    		out = new DataOutputStream(socket.getOutputStream());
    		byte[] buffer = request.toString().getBytes(CHAR_SET);
    		out.write(buffer, 0, buffer.length);
    		out.flush();

    		BufferedReader inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHAR_SET));  

    		String cmd = inputStream.readLine();
    		Log.d("pos", "response: " + cmd);


    		JSONObject jsonobj = new JSONObject(cmd);
    		int result = jsonobj.getInt("result");
    		return result;
    	} 
    	catch (Exception e) { 
    		e.printStackTrace();
    	}
    	finally
    	{
    		shutDownConnection();
    	}
    	return -1;
    }

    /**
     * Merges the server's table list into tableItems. Existing shared tables are removed and the
     * others are reset to status 0. Each server entry then updates the local table with the same
     * id, or is added at the front as a new shared table. Connect and I/O errors propagate, but
     * errors while reading the reply's fields are swallowed and leave tableItems partly updated.
     */
    public void getTables(ArrayList<TableItem> tableItems) throws Exception {
    	try {
			createConnection();
		
    		JSONObject request = new JSONObject();
    		request.put("command", "gettables");
    		request.put("device", device_id);
		
    		Log.d("pos", "request: " + request.toString());

    		out = new DataOutputStream(socket.getOutputStream());
    		byte[] buffer = request.toString().getBytes(CHAR_SET);
    		out.write(buffer, 0, buffer.length);
    		out.flush();

    		BufferedReader inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHAR_SET));  

    		String cmd = inputStream.readLine();
    		Log.d("pos", "response: " + cmd);
		
		
    		JSONObject jsonobj = new JSONObject(cmd);
    		try
    		{
    			// shared tables are dropped and rebuilt from the server's list
    			for (int i = tableItems.size() - 1; i >=0; --i)
    			{
    				TableItem table = tableItems.get(i);
    				if (table.share)
    				{
    					tableItems.remove(i);
    				}
    				else
    				{
    					table.table_status = 0;
    				}
    			}
    				
    			JSONArray jsonArray = jsonobj.getJSONArray("item_list");
    			int leng = jsonArray.length();
    			for (int i = 0; i < leng; ++i)
    			{
    				JSONObject jsonObj = jsonArray.getJSONObject(i);

    				int id = jsonObj.getInt("id");
    				boolean bFind = false;
    				for (TableItem table : tableItems)
    				{
    					if (table.table_id == id)
    					{
    						table.table_status = jsonObj.getInt("status");
    						bFind = true;
    						break;
    					}
    				}
    				// New tables go in at index 0, so server entries A then B end up at the front
    				// as B, A.
    				if (!bFind)
    				{
    					TableItem info = new TableItem();
    					info.table_id = id;
    					info.name = jsonObj.getString("name");
    					info.rvc = jsonObj.getInt("rvc");
    					info.table_status = jsonObj.getInt("status");
    					info.share = true;
    					tableItems.add(0, info);
    				}
    			}
    		}
    		catch (Exception e)
    		{
    		}
    	} 
    	finally
    	{
    		shutDownConnection();
    	}
    }

    /**
     * Logs userid in. On result 0 it stores the user id, the name, auth_free and auth_pay in
     * TouchPosApp's static fields. Returns the server's result, or -1 on any error.
     */
    public int login(String userid) {  
    	int result;
    	try {
    		createConnection(); 
    		
    		JSONObject request = new JSONObject();
    		request.put("command", "login");
    		request.put("device", device_id);
    		request.put("userid", userid);
		
    		Log.d("pos", "request: " + request.toString());

    		out = new DataOutputStream(socket.getOutputStream());
    		byte[] buffer = request.toString().getBytes(CHAR_SET);
    		out.write(buffer, 0, buffer.length);
    		out.flush();

    		BufferedReader inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHAR_SET));  

    		String cmd = inputStream.readLine();
    		Log.d("pos", "response: " + cmd);


    		JSONObject jsonobj = new JSONObject(cmd);
    		result = jsonobj.getInt("result");
    		if (result == 0)
    		{
    			TouchPosApp.user_id = userid;
    			TouchPosApp.user_name = jsonobj.getString("name");
    			
    			TouchPosApp.AUTH_FREE = jsonobj.getInt("auth_free");
    			TouchPosApp.AUTH_PAY = jsonobj.getInt("auth_pay");
    		}
    	} 
    	catch (Exception e) { 
    		e.printStackTrace();
    		result = -1;
    	}
    	finally
    	{
    		shutDownConnection();
    	}
    	return result;
    }

    /**
     * Sends the caller's request with device added and, when order_list is non-empty, with only
     * the order ids. Errors propagate, so the returned value always comes from the reply.
     */
    public int remindDish(JSONObject request, ArrayList<OrderInfo> order_list) throws Exception {  
    	int ret = -1; 
    	try {
    		createConnection();
    		Log.d("pos", "Server Connected");  

    		request.put("device", device_id);
    		if (order_list != null && order_list.size() > 0)
    		{
    			JSONArray jsonArray = new JSONArray();
    			for (OrderInfo order: order_list)
    			{
    				JSONObject jsonObj = new JSONObject();
    				jsonObj.put("id", order.order_id);
    				jsonArray.put(jsonObj);
    			}
    			request.put("order_list", jsonArray);
    		}

    		Log.d("pos", "request: " + request.toString());

    		out = new DataOutputStream(socket.getOutputStream());
    		byte[] buffer = request.toString().getBytes(CHAR_SET);
    		out.write(buffer, 0, buffer.length);
    		out.flush();

    		BufferedReader inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHAR_SET));  

    		String cmd = inputStream.readLine();
    		Log.d("pos", "response: " + cmd);
		
		
    		JSONObject jsonobj = new JSONObject(cmd);
    		ret = jsonobj.getInt("result");
    	} 
    	catch (Exception e) { 
    		throw e;
    	}
    	finally
    	{
    		shutDownConnection();
    	}
    	return ret;
    }

    /**
     * Voids the single item item_id for userid with the given reason, sent as a one-entry
     * order_list. Returns the reply's result, or -1 on any error.
     */
    public int voidItem(String userid, String reason, int item_id) {  
		int result;
		
    	try {
			createConnection();
    		JSONObject request = new JSONObject();
    		request.put("command", "voiditem");
    		request.put("device", device_id);
    		request.put("employee", userid);
    		request.put("reason", reason);
    		
    		JSONArray jsonArray = new JSONArray();
    		JSONObject jsonObj = new JSONObject();
    		jsonObj.put("id", item_id);
    		jsonArray.put(jsonObj);
    		request.put("order_list", jsonArray);
    		
    		Log.d("pos", "request: " + request.toString());

            out = new DataOutputStream(socket.getOutputStream());
            byte[] buffer = request.toString().getBytes(CHAR_SET);
            out.write(buffer, 0, buffer.length);
            out.flush();
            
            BufferedReader inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHAR_SET));  
            
            String cmd = inputStream.readLine();
        	Log.d("pos", "response: " + cmd);
	
        	JSONObject jsonobj = new JSONObject(cmd);
        	
        	result = jsonobj.getInt("result");
        } 
        catch (Exception e) { 
        	e.printStackTrace();
        	result = -1;
        }
        finally
        {
        	shutDownConnection();        	
        }
        
		return result;
    }
    
    /**
     * Fetches the sold-out list and replaces item_list's contents with it; the request is built
     * before connecting. Connect errors propagate. If the reply has no item_list, the caller's
     * list is left unchanged; a bad entry stops the loop with earlier entries already added.
     */
    public void getSoldout(String userid, ArrayList<SoldoutInfo> item_list) throws Exception {  
    	try {

    		JSONObject request = new JSONObject();
    		request.put("command", "getsoldout");
    		request.put("device", device_id);
    		request.put("employee", userid);

    		Log.d("pos", "request: " + request.toString());
    		createConnection();
    		Log.d("pos", "Server Connected");  
		
    		out = new DataOutputStream(socket.getOutputStream());
    		byte[] buffer = request.toString().getBytes(CHAR_SET);
    		out.write(buffer, 0, buffer.length);
    		out.flush();

    		BufferedReader inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHAR_SET));  

    		String cmd = inputStream.readLine();
    		Log.d("pos", "response: " + cmd);
		

    		JSONObject jsonobj = new JSONObject(cmd);
    		try
    		{
    			JSONArray jsonArray = jsonobj.getJSONArray("item_list");
    			int leng = jsonArray.length();

    			// Cleared only after item_list was found in the reply.
    			item_list.clear();
    			for (int i = 0; i < leng; ++i)
    			{
    				JSONObject jsonObj = jsonArray.getJSONObject(i);

    				SoldoutInfo item_info = new SoldoutInfo();
    				item_info.name = jsonObj.getString("name");
    				item_info.num = jsonObj.getDouble("num");
    				item_info.id = jsonObj.getInt("id");

    				item_list.add(item_info);
    			}
    		}
    		catch (Exception e)
    		{
    		}
    	} 
    	finally
    	{
    		shutDownConnection();
    	}
    }

    public int getVipConfig() {  
    	int result;
    	try {
			createConnection(); 
    		
    		JSONObject request = new JSONObject();
    		request.put("command", "getvipcfg");
    		request.put("device", device_id);
		
    		Log.d("pos", "request: " + request.toString());

    		out = new DataOutputStream(socket.getOutputStream());
    		byte[] buffer = request.toString().getBytes(CHAR_SET);
    		out.write(buffer, 0, buffer.length);
    		out.flush();

    		BufferedReader inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHAR_SET));  

    		String cmd = inputStream.readLine();
    		Log.d("pos", "response: " + cmd);


    		JSONObject jsonobj = new JSONObject(cmd);
    		{
    			TouchPosApp.VIP_URL = "http://" + jsonobj.getString("url");
    			TouchPosApp.RESTAURANT_ID = jsonobj.getString("res_id");
    		}
    		result = 0;
    	} 
    	catch (Exception e) { 
    		e.printStackTrace();
    		result = -1;
    	}
    	finally
    	{
    		shutDownConnection();
    	}
    	return result;
    }
}

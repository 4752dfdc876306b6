/*
 * Shows the current order from TouchPosApp.order_list with its totals. Depending on the "type"
 * intent extra, it lets the user send new items to the server, pay the check, or only view the
 * order. Sending runs SendThread, which posts failures back to MyHandler on the main thread.
 * Paying first offers tenders read from the local tender_media table, then runs PayTask; for
 * tender types 6 and 7 it runs WeixinTask instead, whose pay screen reports back through
 * onActivityResult to DiscountTask and PayTask. All paths share the static order and table state
 * in TouchPosApp, and sendOk is the common exit that clears that order and opens FunctionActivity.
 */
package com.ixvotro.pda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotro.pda.net.ClientSocket;
import com.ixvotro.pda.net.OrderInfo;
import com.ixvotro.pda.net.SoldoutInfo;
import com.ixvotro.pda.net.WeixinPayApi;
import com.ixvotro.pda.net.WeixinPayResponse;
import com.ixvotro.pda.printer.constant.TemplateIndex;
import com.ixvotro.pda.util.AESCrypt;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This activity displays the orders added before
 */
public class ViewOrderActivity extends Activity {
	/**
	 * Wraps the shared order list; its selectItem field holds the tapped row index that
	 * onClickMore reads.
	 */
	private OrderInfoAdapter adapter;
	/**
	 * Shown while SendThread runs, and cancelled either by MyHandler on failure or by sendOk on
	 * success.
	 */
	public ProgressDialog mProgressDlg;
	/**
	 * Written on the SendThread worker before it posts message 1, and read by MyHandler when it
	 * builds the network error toast.
	 */
	public String mErrorMsg;
	
	/**
	 * Popup anchored at button_more and opened only through onClickMore.
	 */
	private QuickActions mWindow;
	
	/**
	 * The tender picked in the onClickPay dialog, read when OK is pressed and again in
	 * onActivityResult when the pay screen reports back.
	 */
	private int use_pay_id = 0;
	private int use_pay_type = 0;
	/**
	 * Parallel to the dialog rows: index n of each array belongs to row n of the tender list built
	 * in onClickPay.
	 */
	private int[] pay_ids;
	private int[] pay_types;
	
	private TextView total_price;
	private TextView total_dish;
	/**
	 * Created in a field initializer, so the Handler binds to the Looper of the thread
	 * constructing the activity, which is the main thread.
	 */
	private MyHandler handler = new MyHandler(this);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vieworder);
        
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setMessage(getString(R.string.sending));
        mProgressDlg.setCancelable(true);
		
        ListView listView = (ListView)findViewById(R.id.listView1);
        // The adapter is given TouchPosApp.order_list itself, so its rows are the same objects
        // that the send, print and pay requests read.
        adapter = new OrderInfoAdapter(this, R.layout.order_item, TouchPosApp.order_list);
        adapter.mParent = this;
        mWindow = new QuickActions(findViewById(R.id.button_more), adapter, this);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            // Records the row for onClickMore; invalidating the data set makes the list
	            // rebuild its rows with the new selection.
	            adapter.selectItem = position;
	            adapter.notifyDataSetInvalidated();
            }
        });
        
        total_price = (TextView)findViewById(R.id.total_price);
        total_dish = (TextView)findViewById(R.id.total_dish);
        
        if (TouchPosApp.current_table != null) {
        	TextView text = (TextView)findViewById(R.id.textView_name);
        	text.setText(TouchPosApp.current_table.name);
        }
        // Runs after both total views are looked up, because updateTotalInfo writes into them.
        updateTotalInfo();
        
        // Type 0 is send, 1 is view only, and 2 is pay; any other value leaves the button as the
        // layout defines it. INVISIBLE hides the button but keeps its space in the layout.
        int type = this.getIntent().getIntExtra("type", 0);
        Button button = (Button)findViewById(R.id.button_finish);
        if (type == 0)
        {
        	button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                onClickSend(v);
				}
			});
        }
        else if (type == 1)
        {
			button.setVisibility(View.INVISIBLE);
        }
        else if (type == 2)
        {	// pay
        	button.setText(R.string.pay);
        	button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                onClickPay(v);
				}
			});
        }
    }
    
    /**
     * Recomputes the shared totals before displaying them, so order_count and total_price match
     * the current list; for example, a total of 12.5 shows as CURRENCY followed by "12.50".
     */
    public void updateTotalInfo() {
		TouchPosApp.updateTotalPrice();
		total_dish.setText("" + TouchPosApp.order_count);
	    total_price.setText(TouchPosApp.CURRENCY + String.format("%.2f", TouchPosApp.total_price));
    }
    
    public void onClickBack(View target) {
    	this.finish();
    }
    
    /**
     * Builds one JSON object per order line for the print templates. When bOnlySend is true, it
     * keeps only lines not yet sent: item_state 0, order_id 0 and a non-zero quantity. Any
     * exception ends the loop, and the lines built so far are returned; an empty order gives an
     * empty array.
     */
    private JSONArray formatItems(boolean bOnlySend)
    {
        JSONArray jsonArray = new JSONArray();
    	try {
    		// 1. empty list allowed
    		// 2. check status and order_id
    		JSONObject jsonObj;
			for (OrderInfo order : TouchPosApp.order_list) {
				if (bOnlySend && (order.item_state != 0 || order.order_id != 0 || order.quantity == 0))
					continue;
				jsonObj = new JSONObject();
				jsonObj.put("id", order.item_id);
				jsonObj.put("num", order.quantity);
				jsonObj.put("unit", order.unit);
				if (order.comment != null && !order.comment.isEmpty())
					jsonObj.put("desc", order.comment);
				jsonObj.put("price", order.product_price);
				jsonObj.put("total", order.actual_price);
				// Free lines print a unit price of 0, while "total" keeps the line's actual_price.
				if (order.isfree)
					jsonObj.put("price", 0);
				
				jsonObj.put("name", order.name);
				
				// 查询名称2
		        for (int i = 0; i < TouchPosApp.menuItemList.size(); i++) {
		            ArrayList<MenuItem> itemList = TouchPosApp.menuItemList.valueAt(i);
		            boolean bFind = false;
		            if (itemList == null) 
		            	continue;
		            for (MenuItem item1 : itemList) {
		                if (item1.item_id == order.item_id) {
		                    if (item1.name2 != null && !item1.name2.isEmpty())
		                    	jsonObj.put("name2", item1.name2);
		                    bFind = true;
		                    break;
		                }
		            }
		            if (bFind)
		            	break;
		        }
				
		        jsonArray.put(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
    }
    
    /**
     * Prints the pre-payment slip for all lines. It refuses with a toast while unsent items exist,
     * so the slip covers only what the server has already received.
     */
    public void onClickPrint(View target) {
    	if (!TouchPosApp.USE_PRINTER)
    		return;
    	
		if (TouchPosApp.hasNewOrder())
		{
			showToast(getString(R.string.print_new_order));
		}
		else
		{
			try {
				JSONObject printData = new JSONObject();
				// false includes every line, whether sent or not.
				JSONArray jsonArray = formatItems(false);
				printData.put("items", jsonArray);
		    	printData.put("tbl_name", TouchPosApp.current_table.name);
		    	printData.put("head", TouchPosApp.RESTAURANT_NAME);
		    	printData.put("emp_name", TouchPosApp.user_name);
		    	printData.put("serial", TouchPosApp.order_head);
		    	printData.put("chk_num", TouchPosApp.check_num);
		    	printData.put("item_total", TouchPosApp.order_count);
		    	printData.put("chk_total", TouchPosApp.total_price);
			    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    printData.put("end_time", dateFormat.format(new Date()));
			    
			    Log.d("pos", printData.toString());
			    
			    TouchPosApp.printFile(TemplateIndex.PREPAY, printData);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
    }
    
    public void onClickMore(View target) {
    	// Returns when no row has been tapped or the list is empty.
    	if (adapter.selectItem < 0 || adapter.getCount() <= 0)
    		return;
    	OrderInfo info = adapter.getItem(adapter.selectItem);
    	// The popup opens only for lines whose order_id is zero or less.
    	if (info != null && info.order_id <= 0)
    		mWindow.showAtLocation((View) findViewById(R.id.linearLayout1), Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Asks for confirmation before sending. On OK, an order with nothing new goes straight to
     * sendOk; otherwise a SendThread is started with the table, guest count, employee and remark.
     */
    public void onClickSend(View target) {
        //Create a new AlertDialog Builder using the Builder class
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //Set title
        builder.setTitle(R.string.confirmsend);
        builder.setMessage(R.string.confirmsend2);
        //Set icons
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        //Set positive button and handle the click event
        builder.setPositiveButton(getString(R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // only send if not empty
                    if (!TouchPosApp.hasNewOrder())
                    	sendOk();
                    else {
	                    // The dialog is shown before the thread starts, so MyHandler or sendOk
	                    // always has one to cancel; a JSON error cancels it here instead.
	                    mProgressDlg.show();
	                    JSONObject request = new JSONObject();
	                    try {
	                    	if (TouchPosApp.current_table != null)
	                    		request.put("table_id", TouchPosApp.current_table.table_id);
	                    	request.put("customer_num", TouchPosApp.guest_num);
	                    	request.put("command", "sendorder");
		                    request.put("employee", TouchPosApp.user_id);
		                    request.put("chk_name", TouchPosApp.tbl_remark);
		                    
		                    // share_table is sent as 1 only when set, and otherwise left out of
		                    // the request.
		                    if (TouchPosApp.share_table)
		                    	request.put("share_table", 1);
		                    
			                SendThread sThread = new SendThread();
			                sThread.request = request;
			                sThread.start();
	                    } catch (Exception e) {
	                    	mProgressDlg.cancel();
	                    	e.printStackTrace();
	                    }
                    }
                }
            });
        //Set negative button and handle the click event
        builder.setNegativeButton(getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        //Display the message
        builder.show();
    }
    
    public void onClickPay(View target)
    {
    	// Cleared so a payment without a tapped tender sends no payment_id, since PayTask only
    	// adds it when pay_id > 0, and takes no earlier tender's type.
    	use_pay_id = 0;
    	use_pay_type = 0;
		// Only tenders of type 0, 6 or 7 that the current pay privilege allows. Reading uses
		// select *, so column 0 is taken as the id, column 1 as the label and column 2 as the
		// type.
		Cursor cursor = TouchPosApp.database.rawQuery("select * from tender_media where (type=0 or type=7 or type=6) and privilege<=" + TouchPosApp.AUTH_PAY, null);
		String[] paystrs = new String[cursor.getCount()];
		pay_ids = new int[cursor.getCount()];
		pay_types = new int[cursor.getCount()];
		int i = 0;
		while(cursor.moveToNext())
		{
			pay_ids[i] = cursor.getInt(0);
			paystrs[i] = cursor.getString(1);
			pay_types[i] = cursor.getInt(2);

			i += 1;
		}
		cursor.close();
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmpay);
        builder.setSingleChoiceItems(paystrs, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                use_pay_id = pay_ids[which];
                use_pay_type = pay_types[which];
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getString(R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Types 6 and 7 go through the online pay flow in WeixinTask; every other
                    // tender sends the payment command directly.
                    if (use_pay_type == 6 || use_pay_type == 7)
                    {
    	    			WeixinTask wxTask = new WeixinTask();
    	    			wxTask.execute();
                    }
                    else
                    {
	                    try {
	    	                PayTask sThread = new PayTask();
	    	                sThread.pay_id = use_pay_id;
	    	                sThread.execute();
	    		        } catch (Exception e) {
	    		        	e.printStackTrace();
	    		        }
                    }
                }
            });
        //Set negative button and handle the click event
        builder.setNegativeButton(getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        //Display the message
        builder.show();
    }
    
    /**
     * Serialises the JSON, logs the plain text and encrypts it with AESCrypt under a fixed key.
     * The ciphertext is wrapped as a form-urlencoded body. Returns null when encryption returns
     * null or throws.
     */
    public static RequestBody createEncryptedBody(JSONObject object)
    {
    	RequestBody body = null;
    	try {
    		String json = object.toString();
    		Log.d("pos", json);
    		byte[] bytes = AESCrypt.encrypt("AES_KEY_16_BYTES", json);
    		if (bytes != null)
    		{
    			MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
		        body = RequestBody.create(mediaType, bytes);
    		}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
        return body;
    }
    
    /**
     * Blocks on call.execute(), so it is only run from WeixinTask off the main thread. It returns
     * true once the pay screen is started; the payment outcome arrives through onActivityResult.
     */
    public boolean doWeixinPay()
    {
        // With no VIP_URL yet, getVipConfig is called synchronously with the server URL from
        // preferences. Its failure ends the pay attempt.
        if (TouchPosApp.VIP_URL == null || TouchPosApp.VIP_URL.isEmpty()) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            String url = settings.getString("URL", "");
            ClientSocket client = new ClientSocket(url);
            try {
				if (client.getVipConfig() != 0)
					return false;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
        }
        
		// The base URL is TouchPosApp.VIP_URL, read after the optional getVipConfig call above.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(TouchPosApp.VIP_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		WeixinPayApi apiService = retrofit.create(WeixinPayApi.class);
		
		JSONObject request = new JSONObject();
		// org
		try {
			JSONObject org = new JSONObject();
			org.put("org_name", TouchPosApp.RESTAURANT_NAME);
			org.put("org_guid", TouchPosApp.RESTAURANT_ID);
			request.put("org", org);
			// order
			JSONObject order = new JSONObject();
			if (TouchPosApp.current_table != null)
			{
				order.put("table_id", TouchPosApp.current_table.table_id);
				order.put("table_name", TouchPosApp.current_table.name);
			}
			order.put("order_head_id", TouchPosApp.order_head);
			// The check id is always sent as 1.
			order.put("check_id", 1);
			order.put("total_amount", TouchPosApp.total_price);
			
			JSONArray details = new JSONArray();
			JSONObject jsonObj;
			// Adds up the actual_price of every line with a discount above 0. If any such line is
			// the ITEM_ID_DISCOUNT item, the sum is reset to 0. For example, discounted lines of 5
			// and 3 give 8, but give 0 when one of them is the discount item.
			double discount_amount = 0;
			boolean bHasDiscounted = false;
			for (OrderInfo info : TouchPosApp.order_list)
			{
				jsonObj = new JSONObject();
				jsonObj.put("menu_item_id", info.item_id);
				jsonObj.put("menu_item_name", info.name);
			    
			    jsonObj.put("unit", info.unit);
			    jsonObj.put("quantity", info.quantity);
			    jsonObj.put("product_price", info.product_price);
			    jsonObj.put("actual_price", info.actual_price);
			    if (info.discount > 0) {
			    	jsonObj.put("is_discount", 1);
			    	discount_amount += info.actual_price;
			    	if (info.item_id == ITEM_TYPE.ITEM_ID_DISCOUNT)
			    		bHasDiscounted = true;
			    }
			    else
			    	jsonObj.put("is_discount", 0);
				details.put(jsonObj);
			}
			order.put("details", details);
			if (bHasDiscounted)
				discount_amount = 0.0;
			order.put("discount_amount", discount_amount);
			
			request.put("order", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RequestBody requestBody = createEncryptedBody(request);
		Call<WeixinPayResponse> call = apiService.postCheck(requestBody);
		try {
			// execute blocks until the server replies. Only a non-null body with error 0 opens
			// WeixinPayActivity with the returned uuid under request code 0; anything else falls
			// through to return false.
			WeixinPayResponse rsp = call.execute().body();
			// go to weixin pay or error?
			if (rsp != null && rsp.error == 0)
			{
				Intent intent = new Intent(this, WeixinPayActivity.class);
	            intent.putExtra("uuid", rsp.uuid);
	            startActivityForResult(intent, 0);
	            return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
    }
    
    /**
     * Handles only resultCode 1 from the pay screen. It reads the "discount" extra and starts
     * DiscountTask when that exceeds 0.001. PayTask is then started in every case with the tender
     * chosen earlier; for example, a discount of 2.5 sends a discount command and then the
     * payment.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
		case 1:
			Bundle extras = data.getExtras();
			try {
				double discount = extras.getDouble("discount");
				if (discount > 0.001)
				{
	    			DiscountTask discountTask = new DiscountTask();
	    			discountTask.discount = discount;
	    			discountTask.execute();
				}
                // do in pay task
				PayTask sThread = new PayTask();
                sThread.pay_id = use_pay_id;
                sThread.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
    }
    
    public void showToast(String msg)
    {
    	Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);  
		toast.show();
    }
    
    /**
     * Cancels the progress dialog, clears the shared order, closes this screen and opens
     * FunctionActivity. It runs after a successful send or payment, when there is nothing new to
     * send, or when the user accepts an uncertain send.
     */
    private void sendOk()
    {
    	mProgressDlg.cancel();
    	TouchPosApp.cleanOrder();
    	this.finish();
    	Intent intent = new Intent(this, FunctionActivity.class);
    	startActivity(intent);
    }
    
    /**
     * Sends the order on its own thread. Its outcome is 0 for success, -2 when the server returns
     * no response, or the server's "result" code; an exception posts message 1 to MyHandler
     * instead.
     */
    private class SendThread extends Thread
	{
		JSONObject request;
		public void run()
	    {
			int ret;
			JSONObject response;
	    	try {
	    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ViewOrderActivity.this);
		        String url = settings.getString("URL", "");
	    		ClientSocket client = new ClientSocket(url);
	    		response = client.sendOrder(request, TouchPosApp.order_list);
	    		// A null response is treated as an unknown outcome (-2) rather than a failure,
	    		// which leads to message 3 and its confirm dialog.
	    		if (response == null)
	    			ret = -2;
	    		else
	    			ret = response.getInt("result");
	    	} catch (Exception e) {
	    		// network error
	    		mErrorMsg = e.getMessage();
	    		Message message = handler.obtainMessage();
	    		message.what = 1;
	    		handler.sendMessage(message);
	    		return;
	    	}
	    	if (ret == 0) {
	    		// Prints the kitchen slip from only the unsent lines, using the check number the
	    		// server returned. This must happen before sendOk clears order_list.
	    		if (TouchPosApp.USE_PRINTER && TouchPosApp.AUTO_PRINT_MAKE) {
	    			try {
	    				JSONObject printData = new JSONObject();
	    				JSONArray jsonArray = ViewOrderActivity.this.formatItems(true);
	    				if (jsonArray.length() > 0)
	    				{
		    				printData.put("items", jsonArray);
					    	printData.put("tbl_name", TouchPosApp.current_table.name);
					    	printData.put("emp_name", TouchPosApp.user_name);
					    	printData.put("chk_num", response.getInt("chk_num"));
					    	printData.put("item_total", TouchPosApp.order_count);
					    	printData.put("chk_total", TouchPosApp.total_price);
						    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						    printData.put("end_time", dateFormat.format(new Date()));
						    
						    TouchPosApp.printFile(TemplateIndex.MAKE, printData);
	    				}
	    			}
	    			catch (Exception e)
	    			{
	    				e.printStackTrace();
	    			}
	    		}
	    		
	    		// update soldout list
	    		for (OrderInfo order : TouchPosApp.order_list) {
	    			if (order.item_state == 1)
	    				continue;
		    		for (SoldoutInfo sold : WelcomeActivity.soldList) {
		    			if (sold.id == order.item_id) {
		    				sold.num -= order.quantity;
		    				break;
		    			}
		    		}
	    		}
	    		
	    	    // Called last, because sendOk clears the order list that the printing and sold-out
	    	    // steps read.
	    	    sendOk();
	    	    return;
	    	}
	    	// -2 becomes message 3 (outcome uncertain); any other non-zero result becomes message
	    	// 2 with the code in arg1.
	    	Message message = handler.obtainMessage();
	        if (ret == -2) {
	        	message.what = 3;
	        } else {
	        	message.what = 2;
	            message.arg1 = ret;
	        }
	        handler.sendMessage(message);
	    }
	}
	
	/**
	 * Sends the "payment" command for the current table and reports the server's result code in a
	 * toast.
	 */
	private class PayTask extends AsyncTask<Void, Integer, Integer>
	{
	    int pay_id = 0;
	    
		@Override
		protected Integer doInBackground(Void... params) {
			// 少了网络错误的提示
			Integer integer = null;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ViewOrderActivity.this);
	        String url = settings.getString("URL", "");
    		ClientSocket client = new ClientSocket(url);
	    	JSONObject request = new JSONObject();
	    	try {
	    		request.put("table_id", TouchPosApp.current_table.table_id);
	    		request.put("command", "payment");
	    		request.put("employee", TouchPosApp.user_id);
	    		// payment_id is included only for a positive tender id.
	    		if (pay_id > 0)
	    			request.put("payment_id", pay_id);

    	    	integer = client.sendCommand(request);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	return integer;
		}
		
		@Override
	    protected void onPostExecute(Integer result) {
		    String msg = getString(R.string.tablefail);
	        // A null result, from an exception, is mapped to -1 so the switch does not unbox null.
	        // Every code not listed keeps the tablefail text; only 0 calls sendOk.
	        switch (result == null ? -1 : result)
	        {
	        case 1:
	        	msg = getString(R.string.privilege);
	            break;
	        case 2:
	        	msg = getString(R.string.sendfail4);
	        	break;
	        case 0:
	        	msg = getString(R.string.operationok);
	        	sendOk();
	    		break;
	        case 3:
	        	msg = getString(R.string.notable);
	        	break;
	        }
	        Toast toast = Toast.makeText(ViewOrderActivity.this, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);  
			toast.show();
		}
	}
	
	/**
	 * Runs doWeixinPay off the main thread and tells when it did not open the pay screen.
	 */
	private class WeixinTask extends AsyncTask<Void, Integer, Integer>
	{
	    @Override
	    protected Integer doInBackground(Void... params) {
	    	// 0 means the pay screen was opened, and null means it was not.
	    	return doWeixinPay() ? 0 : null;
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	    	if (result == null)
	    		showToast(getString(R.string.tablefail));
	    }
	}
	
	/**
	 * Sends a "discount" command against the order serial. Its result is not used.
	 */
	private class DiscountTask extends AsyncTask<Void, Integer, Integer>
	{
	    double discount = 0;
		@Override
		protected Integer doInBackground(Void... params) {
			Integer integer = null;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ViewOrderActivity.this);
	        String url = settings.getString("URL", "");
    		ClientSocket client = new ClientSocket(url);
	    	JSONObject request = new JSONObject();
	    	try {
	    		request.put("serial", TouchPosApp.order_head);
	    		request.put("command", "discount");
	    		request.put("employee", TouchPosApp.user_id);
	    		// For example, a discount of 2.5 is sent as an amount of -2.5.
	    		request.put("amount", -discount); // discount: negative price

    	    	integer = client.sendCommand(request);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	return integer;
		}
	}
	
	/**
	 * Holds the activity weakly, so queued messages do not keep it alive. Every message first
	 * cancels the progress dialog.
	 */
	private static class MyHandler extends Handler {
        WeakReference<ViewOrderActivity> mActivity;
 
        MyHandler(ViewOrderActivity activity) {
            mActivity = new WeakReference<ViewOrderActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            final ViewOrderActivity theActivity = mActivity.get();
    		theActivity.mProgressDlg.cancel();
            switch (msg.what) {
            case 1:
            	// network error
            	theActivity.showToast(theActivity.getString(R.string.sendfail1) + theActivity.mErrorMsg);
                break;
            case 2:
            	// Codes 1, 7 and 8 have their own texts; any other code is appended to sendfail5,
            	// so code 4 shows that text followed by "4".
            	switch (msg.arg1) {
            	case 1:
            		theActivity.showToast(theActivity.getString(R.string.sendfail2));
            		break;
            	case 7:
            		theActivity.showToast(theActivity.getString(R.string.sendfail3));
            		break;
            	case 8:
            		theActivity.showToast(theActivity.getString(R.string.sendfail4));
            		break;
            	default:
            		theActivity.showToast(theActivity.getString(R.string.sendfail5) + msg.arg1);
            		break;
            	}
            	break;
            // The server gave no response, so the user decides whether to treat the order as sent
            // (sendOk) or stay on this screen.
            case 3:
		    	//Create a new AlertDialog Builder using the Builder class
		    	AlertDialog.Builder builder = new AlertDialog.Builder(theActivity);
		    	//Set title
		    	builder.setTitle(R.string.warn);
		    	builder.setMessage(R.string.senduncertain);
		    	//Set icons
		    	builder.setIcon(android.R.drawable.ic_dialog_alert);
		    	//Set positive button and handle the click event
		    	builder.setPositiveButton(R.string.sendok,
		    	    new DialogInterface.OnClickListener() {
		    	        public void onClick(DialogInterface dialog, int id) {
		    	            dialog.cancel();
		    	            theActivity.sendOk();
		    	        }
		    	    });
		    	//Set negative button and handle the click event
		    	builder.setNegativeButton(R.string.sendfail,
		    	    new DialogInterface.OnClickListener() {
		    	        public void onClick(DialogInterface dialog, int id) {
		    	            dialog.cancel();
		    	        }
		    	    });
		    	//Display the message
		    	builder.show();
            	break;
            }
            super.handleMessage(msg);
        }
	}
}

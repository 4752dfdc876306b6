/*
 * Shows each order line as a list row and lets the user void, delete or change the quantity of a
 * line. Lines already on the server (order_id > 0) are voided through SendTask, which asks for a
 * reason first. Unsent lines are deleted on the spot or have their quantity changed. Each change
 * keeps three things in step: mList, the shared counters TouchPosApp.total_price and
 * TouchPosApp.order_count, and the parent screen, via notifyDataSetChanged() and
 * mParent.updateTotalInfo(). selectItem marks the highlighted row, which QuickActions reads to
 * pick the line it edits.
 */
package com.ixvotro.pda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotro.pda.net.ClientSocket;
import com.ixvotro.pda.net.OrderInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderInfoAdapter extends ArrayAdapter<OrderInfo> {
    /**
     * The same list object is handed to the superclass, so rows removed here also leave what
     * getItem and getCount see.
     */
    private ArrayList<OrderInfo> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Prints quantities with at most two decimals and no trailing zeros: 2.0 shows as "2" and 1.5
     * as "1.5".
     */
    DecimalFormat df;
    /**
     * Position of the highlighted row; -1 means no row, and QuickActions does nothing while it is
     * negative.
     */
    public int selectItem=-1;
    /**
     * Must be assigned before any delete, void or quantity button is used, because each of them
     * calls updateTotalInfo on it.
     */
    public ViewOrderActivity mParent;
    public OrderInfoAdapter(Context context, int textViewResourceId,ArrayList<OrderInfo> list) {
        super(context, textViewResourceId,list);
        this.mContext=context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList=list;
        this.df=new DecimalFormat("0.##");  
    }
    
    public int getCount() {
        return mList.size();
    }
    
    private void showToast(String info) {
        Toast toast = Toast.makeText(getContext(), info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Rows are recycled through convertView, so every visibility and background below is set in
     * both branches; otherwise a reused row would keep the previous position's state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(R.layout.order_item, null); 
        }
        if (position==selectItem) {
            v.setBackgroundColor(Color.rgb(0, 156, 255));
        } else {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        final OrderInfo item = mList.get(position);
        // A condiment line with no price of its own shows only its name and comment. For example,
        // condiment_belong 5 with product_price 0 gives true, and the price, quantity and state
        // block is hidden.
        boolean bCondiment=(item.condiment_belong>0 && item.product_price==0);
        TextView text=(TextView)v.findViewById(R.id.text_name);
        if (item.unit != null && item.unit.length() != 0) {
            text.setText(item.name + "  (" + item.unit + ")");
        } else {
            text.setText(item.name);
        }
        // A non-zero type marks a takeaway line; QuickActions toggles it between 0 and 1.
        if (item.type != 0) {
        	text.append("<" + mContext.getString(R.string.takeaway) + ">");
        }
        // Condiment lines are indented under their main line. This runs after the takeaway tag is
        // added, so the whole label is shifted.
        if (item.condiment_belong>0) {
            text.setText(" \t\t" + text.getText());
        }
        text=(TextView)v.findViewById(R.id.text_desc);
        if (item.comment != null && item.comment.length() != 0) {
            text.setText(item.comment);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
        
        // Sent lines need a reason and a server call to void them; unsent lines exist only in this
        // list and are removed after a confirmation.
        Button button_void=(Button)v.findViewById(R.id.button_void);
        button_void.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (item.order_id>0) {
                    final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.selectreason);
                    // arg1 is the index of the tapped entry, so the reason sent is the string at
                    // that index in return_reasons.
                    builder.setItems(TouchPosApp.return_reasons, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            SendTask task=new SendTask();
                            task.item=item;
                            task.reason=TouchPosApp.return_reasons[arg1];
                            task.execute();
                        }
                     
                    });
                    builder.create().show();
                } else {
                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.deleteconfirm);
                    builder.setMessage(mContext.getString(R.string.deleteitem)+item.name);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            
                            // Removes the line's share of the total before dropping it. Only main
                            // lines (condiment_belong <= 0) are counted in order_count.
                            TouchPosApp.total_price-=item.actual_price;
                            mList.remove(item);
                            if (item.condiment_belong<=0) {
                                TouchPosApp.order_count--;
                            }
                            notifyDataSetChanged();
                            mParent.updateTotalInfo();
                        }
                        
                    });
                    builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });
        View linear=v.findViewById(R.id.linearLayout2);
        if (bCondiment) {
            linear.setVisibility(View.GONE);
        } else {
            linear.setVisibility(View.VISIBLE);
            final TextView text_price=(TextView)v.findViewById(R.id.text_price);
            if (item.isfree) {
                text_price.setText(mContext.getString(R.string.free));
            } else {
                // Two decimals after the currency prefix: an actual_price of 12.5 shows as
                // "12.50".
                text_price.setText(TouchPosApp.CURRENCY+String.format("%.2f", item.actual_price));
            }
            final TextView text_num=(TextView)v.findViewById(R.id.text_num);
            text_num.setText(df.format(item.quantity));
            
            TextView text1=(TextView)v.findViewById(R.id.text_state);
            // States 0 to 4 map to five state strings; any other value leaves the label blank.
            switch (item.item_state) {
            case 0: text1.setText(R.string.itemstate1);break;
            case 1: text1.setText(R.string.itemstate2);break;
            case 2: text1.setText(R.string.itemstate3);break;
            case 3: text1.setText(R.string.itemstate4);break;
            case 4: text1.setText(R.string.itemstate5);break;
            default: text1.setText("");
            }
            
            Button button_dec=(Button)v.findViewById(R.id.button_dec);
            // Quantity can only be edited on lines not yet sent. INVISIBLE keeps the button's
            // space, so the row layout does not shift.
            if (item.order_id != 0) {
                button_dec.setVisibility(View.INVISIBLE);
            } else {
                button_dec.setVisibility(View.VISIBLE);
                button_dec.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // A line stays at 1 or more; it is removed with its delete button.
                        if (item.quantity <= 1)
                            return;
                        // Price is rebuilt from the unit price and the total moves by one unit.
                        // With product_price 8 and quantity going from 3 to 2, actual_price
                        // becomes 16 and total_price drops by 8. Free lines add nothing to the
                        // total, so only their count changes.
                        item.quantity--;
                        if (!item.isfree) {
                            item.actual_price=item.product_price*item.quantity;
                            TouchPosApp.total_price-=item.product_price;
                            text_price.setText(TouchPosApp.CURRENCY+String.format("%.2f", item.actual_price));
                            mParent.updateTotalInfo();
                        }
                        text_num.setText(df.format(item.quantity));
                    }
                });
            }
            Button button_inc=(Button)v.findViewById(R.id.button_inc);
            if (item.order_id != 0) {
                button_inc.setVisibility(View.INVISIBLE);
            } else {
                button_inc.setVisibility(View.VISIBLE);
                button_inc.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // No upper limit applies; each tap adds one unit, and for paid lines it
                        // adds one product_price to the total.
                        item.quantity++;
                        if (!item.isfree) {
                            item.actual_price=item.product_price*item.quantity;
                            TouchPosApp.total_price+=item.product_price;
                            text_price.setText(TouchPosApp.CURRENCY+String.format("%.2f", item.actual_price));
                            mParent.updateTotalInfo();
                        }
                        text_num.setText(df.format(item.quantity));
                    }
                });
            }
        }
        return v;
    }

    /**
     * Sends the void request off the main thread; onPostExecute then applies the result on the UI
     * thread. item and reason must be set before execute().
     */
    private class SendTask extends AsyncTask<Void, Integer, Integer> {
        String reason;
        OrderInfo item;
        @Override
        protected Integer doInBackground(Void... params) {
            // Stays null if anything in the request throws, and onPostExecute reports that as a
            // failed void.
            Integer ret=null;
            try {
                SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getContext());
                // The server address comes from the default shared preferences under "URL", with
                // an empty string when it is unset.
                String url=sp.getString("URL", "");
                ClientSocket client=new ClientSocket(url);
                ret=client.voidItem(TouchPosApp.user_id, reason, item.order_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Result codes: 0 means voided, and the same local bookkeeping as a delete follows. 1
            // shows the privilege message. Null or any other value shows the failure message and
            // keeps the line.
            if (result!=null && result==0) {
                showToast(mContext.getString(R.string.voidok));
                
                TouchPosApp.total_price-=item.actual_price;
                mList.remove(item);
                if (item.condiment_belong<=0) {
                    TouchPosApp.order_count--;
                }
                notifyDataSetChanged();
                mParent.updateTotalInfo();
                
            } else {
                if (result!=null && result==1) {
                    showToast(mContext.getString(R.string.privilege));
                } else {
                    showToast(mContext.getString(R.string.voidfail));
                }
            }
        }
    }
}

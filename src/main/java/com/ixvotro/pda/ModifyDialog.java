/*
 * Edits one OrderInfo in place. The constructor copies the item's fields into the widgets; the
 * minus and plus buttons step the quantity text, and the select button opens a HowtomakeDlg whose
 * text is copied back into the requirement field. OK parses the fields, writes them back into the
 * same item, removes it from the shared TouchPosApp.order_list when the quantity is zero, and then
 * has TouchPosApp recompute the total.
 */
package com.ixvotro.pda;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotro.pda.net.OrderInfo;

public class ModifyDialog extends Dialog implements android.view.View.OnClickListener{
    private HowtomakeDlg makeDlg;

    private TextView text_name;
    private EditText edit_num;
    private TextView text_unit;
    private EditText edit_req;
    private EditText edit_price;
    private CheckBox checkBox_out;
    private CheckBox checkBox_free;
    /**
     * The item being edited; OK writes straight into this object, so the caller sees the changes
     * once the dialog closes.
     */
    private OrderInfo order_item;
    protected ModifyDialog(Context context, final OrderInfo item) {
        super(context, R.style.MyTheme);
        setContentView(R.layout.order_modify);
        order_item = item;
        View view = findViewById(R.id.button_cancel);
        view.setOnClickListener(this);
        view = findViewById(R.id.button_ok);
        view.setOnClickListener(this);
        text_name = (TextView) findViewById(R.id.text_name);
        edit_num = (EditText) findViewById(R.id.text_num);
        text_unit = (TextView) findViewById(R.id.text_unit);
        edit_req = (EditText) findViewById(R.id.text_requirement);
        edit_price = (EditText)findViewById(R.id.text_price);
        checkBox_out = (CheckBox)findViewById(R.id.checkBox_out);
        checkBox_free = (CheckBox)findViewById(R.id.checkBox_free);
        
        text_name.setText(item.name);
        // String concatenation shows a double, so a quantity of 2 appears as "2.0"; OK parses it
        // back with Double.parseDouble.
        edit_num.setText(""+item.quantity);
        edit_num.requestFocus();
        edit_req.setText(item.comment);
        text_unit.setText(item.unit);
        edit_price.setText(""+item.product_price);
        // type 1 marks a take-out item
        if(item.type==1){
            checkBox_out.setChecked(true);
        }
        if(item.isfree)
        	checkBox_free.setChecked(true);
        // This later focus request wins over the one on edit_num, and the cursor goes after the
        // requirement's existing text.
        edit_req.requestFocus();
        edit_req.setSelection(edit_req.length());
        // The price field is filled above even when it is hidden, so for other item types OK
        // parses back the unchanged product price.
        if(item.item_type==ITEM_TYPE.ITEM_PRICE || item.item_type==ITEM_TYPE.ITEM_OPEN)
        {
            edit_price.setVisibility(View.VISIBLE);
        }else
        {
            edit_price.setVisibility(View.GONE);
        }

        Button button = (Button) findViewById(R.id.button_dec);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The text is treated as a double, so "3" becomes "2.0". Text that does not
                    // parse stays as it is, and only the stack trace is printed.
                    double temp_num = Double.parseDouble(edit_num.getText().toString())-1;
                    edit_num.setText(""+temp_num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        button = (Button) findViewById(R.id.button_inc);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    double temp_num = Double.parseDouble(edit_num.getText().toString())+1;
                    edit_num.setText(""+temp_num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        button = (Button) findViewById(R.id.button_select);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press builds a new HowtomakeDlg seeded with the current requirement text
                // and the item; on dismiss, whatever it left in mText replaces the requirement
                // field.
                makeDlg = new HowtomakeDlg(getContext());
                makeDlg.mText = edit_req.getText().toString();
                makeDlg.mItem = item;
                makeDlg.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
							edit_req.setText(makeDlg.mText);
					}

				});
                makeDlg.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.button_ok:{
            	// The comment is stored before the numbers are parsed, so it is kept even when
            	// parsing fails.
            	order_item.comment = edit_req.getText().toString();

                try{
                    order_item.quantity = Double.parseDouble(edit_num.getText().toString());
                    order_item.product_price = Double.parseDouble(edit_price.getText().toString());
                }catch (Exception e)
                {
                    Toast mToastStr = Toast.makeText(getContext(), "数量错误！", Toast.LENGTH_SHORT);
                    mToastStr.setGravity(Gravity.TOP, 0, 0);
                    mToastStr.show();
                    // Leaving the switch without dismissing keeps the dialog open so the input can
                    // be corrected.
                    break;
                }
                // A zero quantity removes the item from the order
                if(order_item.quantity == 0)
                {
                    TouchPosApp.order_list.remove(order_item);
                    // The shared count drops only when condiment_belong is zero or less; other
                    // removed items leave it unchanged.
                    if(order_item.condiment_belong <= 0)
                        TouchPosApp.order_count--;
                }
                if(checkBox_out.isChecked())
                {
                    order_item.type = 1;
                }else
                    order_item.type = 0;
                    
                // For example, quantity 2 at product price 3.5 gives 7.0; a checked free box below
                // sets it to 0 instead.
                order_item.actual_price = order_item.quantity * order_item.product_price;
                if(checkBox_free.isChecked())
                {
                    order_item.actual_price = 0;
                    order_item.isfree = true;
                }else
                {
                	order_item.actual_price = order_item.product_price * order_item.quantity;
                	order_item.isfree = false;
                }
                
                // This runs after the list and prices change, so the total reflects this edit,
                // including a removal.
                TouchPosApp.updateTotalPrice();

                dismiss();
            }
                break;

            case R.id.button_cancel:{
                this.dismiss();
            }
                break;
        }
    }
}

/*
 * Popup grid of actions that edit the order line currently selected in the adapter
 * (adapter.selectItem). Grid positions 0 to 5 edit the comment, quantity, table guests and remark,
 * unit, takeaway flag and free flag. Dialog results are read back in their dismiss or click
 * listeners and written straight into the shared OrderInfo, then the list is redrawn and, where
 * the price changes, the parent's totals are refreshed. The popup closes after an action unless it
 * returned early.
 */
package com.ixvotro.pda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixvotro.pda.net.OrderInfo;

import java.util.ArrayList;

public class QuickActions extends PopupWindow  implements AdapterView.OnItemClickListener{
    private final LayoutInflater inflater;
    private ViewOrderActivity mContext;
    private OrderInfo mInfo;
    private MenuItem item;
    private OrderInfoAdapter adapter;
    public QuickActions(View anchor,OrderInfoAdapter adapter,ViewOrderActivity parent) {
        super(anchor);
        this.adapter=adapter;
        mContext=parent;
        inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable set and outside touches enabled, a tap outside the popup
        // dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.AnimationPreview);
        View root=inflater.inflate(R.layout.quickaction, null);
        setContentView(root);
        GridView gridview=(GridView)root.findViewById(R.id.gridActions);
        gridview.setAdapter(new QuickActionAdapter(mContext));
        gridview.setOnItemClickListener(this);
    }
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no row selected the tap is ignored and the popup stays open.
        if (adapter.selectItem<0) {
            return;
        }
        // Created for every tap but used only by the quantity action.
        final InputDialog dialog=new InputDialog(mContext);
        mInfo=adapter.getItem(adapter.selectItem);
        if (position==0) {
            final HowtomakeDlg makeDlg=new HowtomakeDlg(mContext);
            makeDlg.mText=mInfo.comment;
            makeDlg.mItem=mInfo;
            // The comment is copied back whenever the dialog closes; HowtomakeDlg edits its own
            // mText.
            makeDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mInfo.comment=makeDlg.mText;
                    adapter.notifyDataSetChanged();
                }
            });
            makeDlg.show();
        } else if (position==1) {
            dialog.mTitle=mInfo.name;
            dialog.mHint = mContext.getString(R.string.inputnum);
            // The current quantity is shown cut to a whole number, so 2.5 shows as 2.
            dialog.mnDefault=(int)mInfo.quantity;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    try {
                    // Empty or non-numeric input throws here and is caught, leaving the line
                    // unchanged.
                    mInfo.quantity=Double.parseDouble(dialog.mStrInput);
                    if (!mInfo.isfree) {
                        mInfo.actual_price=mInfo.product_price*mInfo.quantity;
                        mContext.updateTotalInfo();
                    }
                    adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            });
            dialog.show();
        } else if (position==2) {
            final OpenTableDialog tblDialog=new OpenTableDialog(mContext);
            tblDialog.mnGst=TouchPosApp.guest_num;
            tblDialog.mStrInput=TouchPosApp.tbl_remark;
            tblDialog.mTitle=mContext.getString(R.string.modifytable) + TouchPosApp.current_table.name;
            tblDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // Guest count and remark are written back to the shared TouchPosApp fields
                    // whenever the table dialog closes.
                    TouchPosApp.guest_num=tblDialog.mnGst;
                    TouchPosApp.tbl_remark=tblDialog.mStrInput;
                }
            });
            tblDialog.show();
        } else if (position==3) {
            // Condiment lines keep their unit; the popup stays open.
            if (mInfo.condiment_belong>0) {
                return;
            }
            item=null;
            // Finds the menu entry with the line's item_id, stopping at the first match. The loop
            // variable shadows the field, so the match is stored through this.item.
            for (int i=0; i<TouchPosApp.menuItemList.size(); i++) {
                ArrayList<MenuItem> itemList=TouchPosApp.menuItemList.valueAt(i);
                if (itemList==null) {
                    continue;
                }
                for (MenuItem item : itemList) {
                    if (item.item_id==mInfo.item_id) {
                        this.item=item;
                        break;
                    }
                }
                if (item != null) {
                    break;
                }
            }
            if (item==null) {
                return;
            }
            
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.chooseunit)+item.name);
            
            int i;
            // Counts the leading non-empty unit names, at most four. Units {"Bowl", "Plate", "",
            // null} give i = 2.
            for (i=0; i<4; i++) {
                if (item.unit[i]==null ||item.unit[i].length()==0) {
                    break;
                }
            }
            // An item with no units leaves the popup open and offers no choice.
            if (i==0) {
                return;
            }
            String ss[]=new String[i];
            System.arraycopy(item.unit, 0, ss, 0, i);
            if (ss[0].length()==0) {
                ss[0]=mContext.getString(R.string.dish);
            }
            builder.setItems(ss, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The tapped index picks the unit name and the price from the same slot; pu
                    // keeps that index.
                    mInfo.pu=arg1;
                    mInfo.unit=item.unit[arg1];
                    mInfo.product_price=item.price[arg1];
                    if (!mInfo.isfree) {
                        mInfo.actual_price=mInfo.product_price*mInfo.quantity;
                        mContext.updateTotalInfo();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            builder.create().show();
        } else if (position==4) {
            // Toggles between 0 and 1; any non-zero type becomes 0.
            if (mInfo.type==0) {
                mInfo.type=1;
            } else {
                mInfo.type=0;
            }
            adapter.notifyDataSetChanged();
        } else if (position==5) {
            // Only lines whose unit price is at most AUTH_FREE may be toggled. With AUTH_FREE 50
            // and a price of 60, the privilege message shows and the popup stays open.
            if (mInfo.product_price>TouchPosApp.AUTH_FREE) {
                Toast toast = Toast.makeText(mContext, R.string.privilege, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
                
            }
            // A free line costs 0; switching back to paid recomputes the price from unit price
            // times quantity.
            mInfo.isfree = !mInfo.isfree;
            if (mInfo.isfree) {
                mInfo.actual_price=0;
            } else {
                mInfo.actual_price=mInfo.product_price*mInfo.quantity;
            }
            adapter.notifyDataSetChanged();
            mContext.updateTotalInfo();
        }
        // Reached by every action that did not return early. Dialogs opened above stay on screen
        // after the popup closes.
        dismiss();
    }
}

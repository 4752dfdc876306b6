/*
 * Supplies search suggestions for menu items. The last path segment of the URI is upper-cased and
 * matched against each item's name, pinyin or numeric id, across every list in
 * TouchPosApp.menuItemList. Each match becomes a row with its first-unit price and its sold-out
 * status, looked up in WelcomeActivity.soldList. That lookup also writes disable and sold_out_nums
 * onto the shared MenuItem objects. The provider's other operations return empty values.
 */
package com.ixvotro.pda;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ixvotro.pda.net.SoldoutInfo;

import java.util.ArrayList;

public class OrderSuggestionProvider extends ContentProvider {
    public static String AUTHORITY = "com.ixvotro.pda.OrderSuggestionProvider";

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Matching is case-sensitive after this step, so typed letters match only the upper-case
        // letters stored in name or pinyin.
        String query=uri.getLastPathSegment().toUpperCase();
        
        String strId;
        
        // These are the standard Android search-suggestion column names; suggest_intent_data
        // carries the item id into the intent fired when a suggestion is picked.
        String[] columns = { "_id", "suggest_text_1", "suggest_text_2", "suggest_intent_data" };
        MatrixCursor cur=new MatrixCursor(columns);
        for (int i=0; i<TouchPosApp.menuItemList.size(); i++) {
            ArrayList<MenuItem> itemList=TouchPosApp.menuItemList.valueAt(i);
            if (itemList==null) {
                continue;
            }
            for (MenuItem item : itemList) {
                // The id is matched as text, so typing "12" matches ids 12, 112 and 1203.
                strId=""+item.item_id;
                if (item.name.contains(query) || item.pinyin.contains(query) || strId.contains(query)) {
                    String detail;
                    if (item.unit[0] != null && item.unit[0].length()!=0) {
                        detail="\t" + TouchPosApp.CURRENCY + item.price[0] + "/" + item.unit[0];
                    } else {
                        detail="\t" + TouchPosApp.CURRENCY + item.price[0];
                    }
                    
                    // 9999 means no sold-out limit. Both fields are reset before the lookup so
                    // values from an earlier query don't carry over.
                    item.disable=0;
                    item.sold_out_nums=9999;
                    for (SoldoutInfo sold : WelcomeActivity.soldList) {
                        if (sold.id==item.item_id) {
                            if (sold.num<=0) {
                                item.disable=1;
                            } 
                            item.sold_out_nums=sold.num;
                            break;
                        }
                    }
                    String ext="";
                    // A limited item shows what remains with one decimal, for example 3 as
                    // "…:3.0". A count of zero or less shows the sold-out text.
                    if (item.sold_out_nums<9999) {
                        if (item.sold_out_nums>0) {
                            ext=String.format("%s:%.1f", TouchPosApp.getAppResources(R.string.onlylast), item.sold_out_nums);
                        } else {
                            ext=TouchPosApp.getAppResources(R.string.soldout);
                        }
                    }
                    cur.addRow(new Object[]{item.item_id,item.name,detail+" "+ext,item.item_id});                    
                }
            }
            // The limit is checked only after a whole list has been scanned, so more than 10 rows
            // can come back. If the first list yields 14 matches, all 14 are returned and scanning
            // stops.
            if (cur.getCount() >= 10) {
                break;
            }
        }
        return cur;
    }


    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

}

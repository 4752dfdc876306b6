/*
 * Lists the menu items whose show_type is greater than zero, read from the local database, reusing
 * the sold-out list layout under a recommendations title. Each row is a SoldoutInfo holding just
 * the item id and name.
 */
package com.ixvotro.pda;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvotro.pda.net.SoldoutInfo;

import java.util.ArrayList;

public class ViewRecommendActivity extends Activity {
	public ArrayList<SoldoutInfo> mList;
	ArrayAdapter<SoldoutInfo> mAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewsoldout);
        
        TextView text_title = (TextView)findViewById(R.id.text_title);
        text_title.setText(R.string.recommendlist);
        
        mList = new ArrayList<SoldoutInfo>();
        // Reads with select *, so column 0 is taken as the id and column 2 as the name.
        Cursor cursor = TouchPosApp.database.rawQuery("select * from menu_item where show_type>0", null);
        while(cursor.moveToNext())
        {
    		SoldoutInfo info = new SoldoutInfo();
    		info.id = cursor.getInt(0);
    		info.name = cursor.getString(2);
    		mList.add(info);
        }
        cursor.close();
        
        // ArrayAdapter shows each element's toString() in list_item4.
        mAdapter = new ArrayAdapter<SoldoutInfo>(this, R.layout.list_item4, mList);
        ListView listview = (ListView)findViewById(R.id.listView1);
        listview.setAdapter(mAdapter);
    }
    
    public void onClickBack(View target) {
    	this.finish();
    }
}

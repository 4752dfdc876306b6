/*
 * Dialog for choosing condiments for one ordered item, mItem, and for editing that item's
 * free-text note. Callers set mItem, mText and mDefaultGroup before the dialog is first shown,
 * because onCreate reads them. One radio button per condiment group swaps the list adapter to that
 * group's items. Checking a free condiment appends its name to the text, while checking a priced
 * one inserts a new OrderInfo right after mItem in the shared order and adds its price to the
 * total; unchecking undoes either. Pressing OK copies the edited text into mText and dismisses the
 * dialog.
 */
package com.ixvotro.pda;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotro.pda.net.OrderInfo;

import java.util.ArrayList;

public class HowtomakeDlg extends Dialog implements
		AdapterView.OnItemClickListener {
	private Context mContext;
	private EditText mEditText;
	private ListView mListView;
	private ArrayAdapter<MenuItem> adapter;
	public OrderInfo mItem;
	public String mText;
	public int mDefaultGroup;

	public HowtomakeDlg(Context context) {
		super(context, R.style.MyTheme);
		mContext = context;
		setContentView(R.layout.howtomake_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TextView text = (TextView) findViewById(R.id.textView1);
		text.setText(mItem.name);

		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(this);

		RadioGroup groups = (RadioGroup) findViewById(R.id.radioGroup1);
		// Each group's id is looked up in condimentList to find its items.
		for (int i = 0; i < TouchPosApp.condiment_group.length; ++i) {
			final int id = TouchPosApp.condiment_group[i].id;
			RadioButton radio = new RadioButton(mContext);
			radio.setTextSize(20);
			radio.setText(TouchPosApp.condiment_group[i].name);
			radio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updatePractice(TouchPosApp.condimentList.get(id));
				}
			});
			groups.addView(radio);
			// The group whose id equals mDefaultGroup is preselected and its items are loaded. If
			// no group matches, the list stays empty until a group is tapped.
			if (mDefaultGroup == TouchPosApp.condiment_group[i].id) {
				radio.setChecked(true);
				updatePractice(TouchPosApp.condimentList.get(id));
			}
		}

		mEditText = (EditText) findViewById(R.id.editText1);
		mEditText.setText(mText);
		// TYPE_NULL keeps the soft keyboard closed until the field is touched. The first touch
		// switches the field to text input and forwards the event to it.
		mEditText.setInputType(InputType.TYPE_NULL);
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				mEditText.onTouchEvent(motionevent);
				return true;
			}
		});

		View button = findViewById(R.id.button_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mText = mEditText.getText().toString();
				dismiss();
			}
		});
	}

	/**
	 * A null list, meaning a group with no entry in condimentList, is ignored and the current
	 * adapter stays.
	 */
	private void updatePractice(ArrayList<MenuItem> practice) {
		if (practice != null) {
			adapter = new ArrayAdapter<MenuItem>(mContext,
					R.layout.list_item2, practice);
			mListView.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In multiple-choice mode, isItemChecked already reflects the state after this tap.
		boolean check = ((ListView) parent).isItemChecked(position);
		if (check == false) {
			String str = mEditText.getText().toString();
			// Unchecking removes every occurrence of the condiment's name from the text, and the
			// unsent line that a priced condiment added after mItem, together with its price.
			mEditText.setText(str.replace(adapter.getItem(position).name,
					""));
			MenuItem item = adapter.getItem(position);
			ArrayList<OrderInfo> list = TouchPosApp.order_list;
			// Searches after mItem for a line with order_id 0, the condiment's item_id and
			// condiment_belong equal to mItem.item_id, and removes only the first match. If mItem
			// is missing from the list, indexOf returns -1 and the search starts at 0.
			for (int i = list.indexOf(mItem) + 1; i < list.size(); ++i) {
				if (Math.abs(item.price[0]) > 0.001 && list.get(i).order_id == 0
						&& list.get(i).item_id == item.item_id && list.get(i).condiment_belong == mItem.item_id) {
					TouchPosApp.total_price -= item.price[0];
					list.remove(i);
					break;
				}
			}
		} else {
			MenuItem item = adapter.getItem(position);
			// Prices within 0.001 of zero count as free. For example, a price of 0.0005 appends a
			// space and the item to the text, while a price of 2.5 adds 2.5 to total_price and
			// inserts a line directly after mItem. That line has quantity 1, or mItem's quantity
			// when the condiment is weighed.
			if (Math.abs(item.price[0]) > 0.001) {
				TouchPosApp.total_price += item.price[0];
				OrderInfo info = new OrderInfo();
				info.item_id = item.item_id;
				info.name = item.name;
				info.product_price = item.price[0];
				if (item.is_weight == 1) {
					info.quantity = mItem.quantity;
				} else {
					info.quantity = 1D;
				}
				info.actual_price = item.price[0];
				info.condiment_belong = mItem.item_id;

				int index = TouchPosApp.order_list.indexOf(mItem);
				TouchPosApp.order_list.add(index + 1, info);
				Toast shake = Toast.makeText(getContext(), R.string.condimentadd, Toast.LENGTH_SHORT);
				shake.setGravity(Gravity.CENTER, 0, 0);	
				shake.show();
			} else {
				mEditText.setText(mEditText.getText().toString() + " " + item);
			}
		}
	}
}

/*
 * Runs an ordering screen. It first shows a grid of menu classes loaded from the local database.
 * The same item grid is then filled with the chosen class, a search result, or the course choices
 * of a set. A picked item goes through clickMenu, which asks for open-item details, a price, a set
 * count, a unit or a weight as its type needs, then adds it to the shared order list in
 * TouchPosApp and refreshes the order-count button. Sold-out state is recomputed from
 * WelcomeActivity.soldList whenever items are listed. For a set, onAddSetItem adds the required
 * parts at once, then m_CourseGroups and m_nCurrentCourse step through the optional courses one at
 * a time.
 */
package com.ixvotro.pda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvotro.pda.net.OrderInfo;
import com.ixvotro.pda.net.SoldoutInfo;

import java.util.ArrayList;

public class OrderActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Number of sets entered in the set dialog; onAddSetItem multiplies required-part quantities
	 * and each course's choose count by it, and addOrder1 resets it to 1 after the last course.
	 */
	private int m_nQuantity;
	private Button mTotalView;
	/**
	 * Item held for the sold-out confirmation dialog, so its positive button can pass the item on
	 * to clickMenu.
	 */
	private MenuItem mItem;
	private AutoGridView mGridItems;
	private GridView mGridClasses;
	private MenuItemAdapter mItemAdapter;

	public ArrayList<MenuClassItem> mClassList;
	/**
	 * Optional course groups of the set being ordered, filled by onAddSetItem; addOrder1 counts
	 * down each group's choose as picks are made.
	 */
	private ArrayList<CourseInfo> m_CourseGroups;
	/**
	 * Index into m_CourseGroups of the course on screen; -1 means normal ordering, and then
	 * addOrder1 does no course stepping.
	 */
	private int m_nCurrentCourse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.orderview);
		// App state must be set up before the database queries below use TouchPosApp.database.
		TouchPosApp.init(this);
		TouchPosApp.updateLocale();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		TouchPosApp.SHOW_ITEMID = settings.getBoolean("SHOW_ITEMID", true);

		mGridItems = (AutoGridView) findViewById(R.id.gridItems);
		// The item grid stays hidden until a class is picked; only the class grid is visible at
		// start.
		mGridItems.setVisibility(View.GONE);
		mGridItems.setNumColumns(2);
		mItemAdapter = new MenuItemAdapter(this, R.layout.menu_item, new ArrayList<MenuItem>());
		mGridItems.setAdapter(mItemAdapter);
		mGridItems.setOnItemClickListener(new MenuItemClickListener());

		mGridClasses = (GridView) findViewById(R.id.gridClasses);
		mGridClasses.setOnItemClickListener(this);

		mClassList = new ArrayList<MenuClassItem>();
		m_CourseGroups = new ArrayList<CourseInfo>();
		m_nCurrentCourse = -1;
		// Columns are read by position as id, major group and name; a negative major group is
		// stored as 0, so -1 becomes 0.
		Cursor cur = TouchPosApp.database.rawQuery("select * from menu_item_slu", null);
		while (cur.moveToNext()) {
			MenuClassItem item = new MenuClassItem();
			item.slu_id = cur.getInt(0);
			item.major_group = cur.getInt(1);
			if (item.major_group < 0)
				item.major_group = 0;
			item.slu_name = cur.getString(2);
			mClassList.add(item);
		}
		cur.close();

		mGridClasses.setAdapter(new MenuClassAdapter(this, mClassList));
		mGridClasses.setVisibility(View.VISIBLE);

		// The table name label is filled only when a table has been selected.
		if (TouchPosApp.current_table != null) {
			TextView text = (TextView) findViewById(R.id.textView_name);
			text.setText(TouchPosApp.current_table.name);
		}

		mTotalView = (Button) findViewById(R.id.button_ordered);
		TouchPosApp.updateOrderCount();
		mTotalView.setText(getString(R.string.order) + TouchPosApp.order_count);

		// Typing starts a local search, whose result arrives in onNewIntent as ACTION_SEARCH.
		setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// The position indexes mClassList, the same list the class adapter shows; the class's
		// items come from TouchPosApp.menuItemList keyed by slu_id.
		MenuClassItem slu = mClassList.get(position);
		ArrayList<MenuItem> itemList = TouchPosApp.menuItemList.get(slu.slu_id);

		if (itemList != null) {
			for (MenuItem item : itemList) {
				// Each item starts enabled with sold_out_nums 9999, and the first soldList entry
				// with its id overrides that: num 0 gives disable 1 and sold_out_nums 0, while num
				// 3 leaves it enabled with 3.
				item.disable = 0;
				item.sold_out_nums = 9999;
				for (SoldoutInfo sold : WelcomeActivity.soldList) {
					if (sold.id != item.item_id)
						continue;
					if (sold.num <= 0)
						item.disable = 1;
					item.sold_out_nums = sold.num;
					break;
				}
			}
		}
		mItemAdapter.clear();
		// With no list for the class, the adapter is left empty and the class grid stays on
		// screen.
		if (itemList != null) {
			for (MenuItem m : itemList) {
				mItemAdapter.add(m);
			}
			mItemAdapter.notifyDataSetChanged();
			mGridClasses.setVisibility(View.GONE);
			mGridItems.setVisibility(View.VISIBLE);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle(slu.slu_name);
		}
	}

	/**
	 * From the item grid this returns to the classes; from the class grid it goes through
	 * onBackPressed and its confirmation.
	 */
	public void onClickBack(View v) {
		if (mGridClasses.getVisibility() == View.VISIBLE)
			onBackPressed();
		else
			showClass();
	}

	@Override
	public void onBackPressed() {
		if (!TouchPosApp.hasNewOrder()) {
			// No new order, just quit
			super.onBackPressed();
			return;
		}
		// new order, ask if we want to quit
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.quit_orderwarn));
		builder.setMessage(getString(R.string.quit_order));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Calls Activity's own onBackPressed so that confirming leaves the screen instead
				// of showing this dialog again.
				OrderActivity.super.onBackPressed();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	public void showClass() {
		// Ends any set course stepping; m_CourseGroups is kept, but onAddSetItem clears it before
		// refilling.
		m_nCurrentCourse = -1;
		mGridItems.setVisibility(View.GONE);
		mGridClasses.setVisibility(View.VISIBLE);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		setTitle(R.string.app_name);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Handle item selection
		int menuid = item.getItemId();
		// Search opens the system search; home is the up arrow, enabled only while items show, and
		// returns to the classes. Every id returns true.
		switch (menuid) {
		case R.id.menu_search:
			onSearchRequested();
			break;
		case android.R.id.home:
			showClass();
			break;
		}
		return true;
	}

	/**
	 * After ViewOrderActivity closes, onResume refreshes the order count.
	 */
	public void onClickOrdered(View v) {
		Intent intent = new Intent(this, ViewOrderActivity.class);
		startActivity(intent);
	}

	/**
	 * Search submissions and picked search suggestions both arrive here.
	 */
	protected void onNewIntent(Intent intent) {
		setIntent(intent);

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);

			// The query is trimmed, ignored if empty and uppercased. It then matches by plain
			// contains against name, pinyin and the id text, so "12" finds ids 12, 112 and 120.
			query = query.trim();
			if (query.length() == 0)
				return;
			query = query.toUpperCase();

			mItemAdapter.clear();
			// search for item
			int count = 0;
			for (int index = 0; index < TouchPosApp.menuItemList.size(); index++) {
				ArrayList<MenuItem> itemList = TouchPosApp.menuItemList.valueAt(index);
				if (itemList == null)
					continue;
				for (MenuItem item : itemList) {
					item.disable = 0;
					item.sold_out_nums = 9999;
					for (SoldoutInfo sold : WelcomeActivity.soldList) {
						if (sold.id != item.item_id)
							continue;
						if (sold.num <= 0)
							item.disable = 1;
						item.sold_out_nums = sold.num;
						break;
					}

					String strId = "" + item.item_id;
					if (item.name.contains(query) || item.pinyin.contains(query) || strId.contains(query)) {
						mItemAdapter.add(item);
						count++;
					}
				}
				// The limit is checked only after a whole class list, so the last class is still
				// fully scanned and more than 20 results can appear.
				if (count >= 20)
					break;
			}
			mItemAdapter.notifyDataSetChanged();
			mGridClasses.setVisibility(View.GONE);
			mGridItems.setVisibility(View.VISIBLE);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// The data string holds an item id; the first item with that id goes to clickMenu with
			// search true, so search reopens after the add.
			String data = intent.getDataString();
			int id = Integer.parseInt(data);

			for (int index = 0; index < TouchPosApp.menuItemList.size(); index++) {
				ArrayList<MenuItem> itemList = TouchPosApp.menuItemList.valueAt(index);
				if (itemList == null)
					continue;
				for (MenuItem item : itemList) {
					if (item.item_id == id) {
						if (item.disable == 1) {
							mItem = item;
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(item.name);
							builder.setMessage(R.string.soldoutwarn);
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									clickMenu(mItem, true);
								}
							});
							builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							builder.show();
						} else
							clickMenu(item, true);
						return;
					}
				}
			}
		}
	}

	protected void onResume() {
		super.onResume();

		// The count may have changed in ViewOrderActivity, and the shown items are redrawn to
		// match.
		TouchPosApp.updateOrderCount();
		mTotalView.setText(getString(R.string.order) + TouchPosApp.order_count);

		if (mGridItems.getVisibility() == View.VISIBLE)
			mItemAdapter.notifyDataSetChanged();
	}

	public void clickMenu(final MenuItem item, final boolean search) {
		// Chooses the flow by item type: open item, priced item, set, then by unit count for the
		// rest.
		if (item.item_type == ITEM_TYPE.ITEM_OPEN) {
			final OpenItemDialog oDialog = new OpenItemDialog(this);
			oDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					// An open item with an empty name is dropped. Otherwise it is added directly
					// with quantity 1 and an empty unit, bypassing TouchPosApp.addOrder.
					if (oDialog.name == null || oDialog.name.length() <= 0)
						return;

					OrderInfo info = new OrderInfo();
					info.item_id = item.item_id;
					info.item_type = item.item_type;
					info.name = oDialog.name;
					info.product_price = oDialog.price;
					info.unit = "";
					info.actual_price = info.product_price;
					info.quantity = 1;

					TouchPosApp.order_list.add(info);
					TouchPosApp.order_count++;
					mTotalView.setText(getString(R.string.order) + TouchPosApp.order_count);
					mItemAdapter.notifyDataSetChanged();
				}
			});
			oDialog.show();
		} else if (item.item_type == ITEM_TYPE.ITEM_PRICE)// 时价菜
		{
			final InputDialog dialog = new InputDialog(this);
			dialog.mTitle = item.name;
			dialog.mHint = getString(R.string.inputprice);
			// The default shown is the price cut to an int. The entered price is written into
			// price[0] of the shared MenuItem, so it stays for later orders; unparsable input adds
			// nothing.
			dialog.mnDefault = (int) item.price[0];

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					try {
						item.price[0] = Double.parseDouble(dialog.mStrInput);
						addOrder(item, search, 0);
					} catch (Exception e) {
					}
				}
			});
			dialog.show();
		} else if (item.item_type == ITEM_TYPE.ITEM_SET) {
			final InputDialog dialog = new InputDialog(this);
			dialog.mTitle = item.name;
			dialog.mHint = getString(R.string.inputcoursenum);
			dialog.mnDefault = 1;

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					try {
						// Unparsable input adds nothing; zero or a negative count becomes 1. The
						// set itself is added first, then onAddSetItem adds its parts.
						m_nQuantity = Integer.parseInt(dialog.mStrInput);
						if (m_nQuantity <= 0)
							m_nQuantity = 1;
						item.default_num = m_nQuantity;
						TouchPosApp.addOrder(OrderActivity.this, item, 0);
						mTotalView.setText(getString(R.string.order) + TouchPosApp.order_count);
						mItemAdapter.notifyDataSetChanged();

						if (item.item_type == ITEM_TYPE.ITEM_SET) {
							onAddSetItem(item.item_id);
						}
					} catch (Exception e) {
					}
				}
			});
			dialog.show();
		} else if (item.unit[1] == null || item.unit[1].length() == 0) {
			addOrder(item, search, 0);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.selectunit) + item.name);

			// Counts units from index 1 up to the first empty one, at most 5. With unit[1] and
			// unit[2] set and unit[3] empty, length is 3 and the list shows price[0..2] with their
			// units; the tapped row index becomes the unit.
			int length = 1;
			for (; length < 5; length++) {
				if (item.unit[length] == null || item.unit[length].length() == 0)
					break;
			}

			String units[] = new String[length];
			for (int j = 0; j < length; j++) {
				units[j] = item.price[j] + "  \t\t" + item.unit[j];
			}
			builder.setItems(units, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The 'which' argument contains the index position
					// of the selected item
					addOrder(item, search, which);
				}
			});

			AlertDialog dlg = builder.create();
			dlg.show();
		}
	}

	protected void addOrder(final MenuItem item, final boolean search, final int unit) {
		// For weighed items the entered quantity goes into default_num for this add only and is
		// then put back to 1.
		if (item.is_weight != 0) {
			// need to ask quantity for item which is sold by weight
			final InputDialog dialog = new InputDialog(this);
			dialog.mTitle = item.name;
			dialog.mHint = getString(R.string.inputquatity);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					try {
						item.default_num = Double.parseDouble(dialog.mStrInput);
						addOrder1(item, search, unit);
						item.default_num = 1;
					} catch (Exception e) {
					}
				}
			});
			dialog.show();
		} else
			addOrder1(item, search, unit);
	}

	private void addOrder1(final MenuItem item, final boolean search, final int unit) {
		// Adds through TouchPosApp.addOrder, then refreshes the count and grid; a search-started
		// add reopens search.
		TouchPosApp.addOrder(OrderActivity.this, item, unit);
		mTotalView.setText(getString(R.string.order) + TouchPosApp.order_count);
		mItemAdapter.notifyDataSetChanged();

		if (search)
			onSearchRequested();
		// select more
		if (m_nCurrentCourse >= 0) {
			if (m_nCurrentCourse < m_CourseGroups.size()) {
				m_CourseGroups.get(m_nCurrentCourse).choose--;
				if (m_CourseGroups.get(m_nCurrentCourse).choose > 0)
					return;
			}

			m_nCurrentCourse++;
			if (m_nCurrentCourse < m_CourseGroups.size())
				ShowCourse(m_CourseGroups.get(m_nCurrentCourse));
			else {
				m_nCurrentCourse = -1;
				m_nQuantity = 1;
				m_CourseGroups.clear();

				showClass();

			}
		}
	}

	public void onAddSetItem(int item_id) {
		// Adds the parts of the set in three queries, reading columns by position. Items of
		// required classes go in at zero price with m_nQuantity each. Required fixed details go in
		// with their quantity times m_nQuantity, so detail 2 with 3 sets gives 6. Optional groups
		// then become m_CourseGroups.
		Cursor cur = TouchPosApp.database.rawQuery("SELECT * FROM menu_item WHERE slu_id IN(SELECT slu_id FROM course_group WHERE menu_item_id="
				+ item_id + " AND is_must=1  AND slu_id>0)", null);
		while (cur.moveToNext()) {
			OrderInfo info = new OrderInfo();

			info.item_id = cur.getInt(0);
			info.product_price = 0;
			info.actual_price = 0;
			info.name = cur.getString(2);
			info.unit = cur.getString(8);
			info.quantity = m_nQuantity;
			info.condiment_belong = -1;

			TouchPosApp.order_list.add(info);
			TouchPosApp.order_count++;
		}
		cur.close();

		cur = TouchPosApp.database.rawQuery("SELECT * FROM course_detail WHERE course_group_id IN (SELECT course_group_id FROM course_group WHERE menu_item_id="
				+ item_id + " AND is_must=1)", null);
		while (cur.moveToNext()) {
			OrderInfo info = new OrderInfo();
			info.item_id = cur.getInt(2);
			info.product_price = 0;
			info.name = cur.getString(3);
			info.unit = cur.getString(4);
			info.quantity = cur.getDouble(5) * m_nQuantity;
			info.actual_price = 0;
			info.condiment_belong = -1;

			TouchPosApp.order_list.add(info);
			TouchPosApp.order_count++;
		}
		cur.close();

		m_CourseGroups.clear();
		// Set to 0 before the first ShowCourse so that addOrder1 steps through the courses; set
		// back to -1 when the set has no optional group.
		m_nCurrentCourse = 0;
		cur = TouchPosApp.database
				.rawQuery(
						"SELECT * FROM course_group WHERE menu_item_id="
								+ item_id
								+ " AND is_must=0 AND (slu_id>0 OR EXISTS(SELECT 1 FROM course_detail WHERE course_group_id=course_group.course_group_id))",
						null);
		while (cur.moveToNext()) {
			CourseInfo course = new CourseInfo();

			course.id = cur.getInt(0);
			// Picks needed for this course: its count times the number of sets, so 1 per set with
			// 2 sets needs 2 picks.
			course.choose = cur.getInt(4) * m_nQuantity;
			course.slu_id = cur.getInt(5);

			m_CourseGroups.add(course);
		}
		cur.close();

		if (m_CourseGroups.size() > 0)
			ShowCourse(m_CourseGroups.get(0));
		else
			m_nCurrentCourse = -1;
	}

	/**
	 * Fills the item grid with the course's enabled detail items, then, when the course names a
	 * class, all of that class's enabled items. Every entry is an ITEM_SETITEM.
	 */
	public void ShowCourse(CourseInfo course) {
		Cursor cur = TouchPosApp.database.rawQuery("SELECT * FROM menu_item,course_detail WHERE "
				+ "menu_item.menu_item_id=course_detail.menu_item_id AND disable=0 AND course_group_id=" + course.id, null);
		mItemAdapter.clear();

		int index;
		while (cur.moveToNext()) {
			MenuItem item = new MenuItem();
			item.item_type = ITEM_TYPE.ITEM_SETITEM;// course_detail中的没有item_type
			index = cur.getColumnIndex("item_course_name");
			item.name = cur.getString(index);
			// Uses the course's own name for the item and falls back to the menu item name when
			// that is empty.
			if (item.name == null || item.name.length() == 0) {
				index = cur.getColumnIndex("menu_item_name");
				item.name = cur.getString(index);
			}
			item.item_id = cur.getInt(0);
			item.condiment = cur.getInt(6);

			index = cur.getColumnIndex("price");
			item.price[0] = cur.getDouble(index);

			index = cur.getColumnIndex("unit");
			item.unit[0] = cur.getString(index);
			// Without a course unit, up to four units are read from every second column starting
			// at unit_1, stopping at the first null or empty one.
			if (item.unit[0] == null || item.unit[0].length() == 0) {
				index = cur.getColumnIndex("unit_1");
				for (int i = 0; i < 4; i++) {
					int pos = index + i * 2;
					if (cur.isNull(pos)) {
						break;
					}

					item.unit[i] = cur.getString(pos);
					if (item.unit[i] == null || item.unit[i].length() == 0)
						break;
					Log.d("pos", i + " " + item.unit[i]);
				}
			}

			index = cur.getColumnIndex("num");
			// Detail items take their default quantity from the course detail's num; class items
			// below get 1.
			item.default_num = cur.getDouble(index);

			item.disable = 0;
			item.sold_out_nums = 9999;
			for (SoldoutInfo sold : WelcomeActivity.soldList) {
				if (sold.id != item.item_id)
					continue;
				if (sold.num <= 0)
					item.disable = 1;
				item.sold_out_nums = sold.num;
				break;
			}

			mItemAdapter.add(item);
		}
		cur.close();

		if (course.slu_id > 0) {
			cur = TouchPosApp.database.rawQuery(" SELECT * FROM menu_item "
					+ " WHERE disable=0 AND slu=" + course.slu_id, null);
			while (cur.moveToNext()) {
				MenuItem item = new MenuItem();
				item.item_type = ITEM_TYPE.ITEM_SETITEM;// course_detail中的没有item_type
				index = cur.getColumnIndex("menu_item_name");
				item.name = cur.getString(index);
				item.item_id = cur.getInt(0);
				item.condiment = cur.getInt(6);

				item.disable = 0;
				item.sold_out_nums = 9999;
				for (SoldoutInfo sold : WelcomeActivity.soldList) {
					if (sold.id != item.item_id)
						continue;
					if (sold.num <= 0)
						item.disable = 1;
					item.sold_out_nums = sold.num;
					break;
				}

				index = cur.getColumnIndex("unit_1");
				for (int i = 0; i < 4; i++) {
					int pos = index + i * 2;
					if (cur.isNull(pos)) {
						break;
					}

					item.unit[i] = cur.getString(pos);
					if (item.unit[i] == null || item.unit[i].length() == 0)
						break;
				}
				item.default_num = 1;

				mItemAdapter.add(item);
			}
			cur.close();
		}

		mItemAdapter.notifyDataSetChanged();
		mGridClasses.setVisibility(View.GONE);
		mGridItems.setVisibility(View.VISIBLE);
	}

	public class MenuItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			MenuItem item = mItemAdapter.getItem(position);

			// A sold-out item needs confirmation before it is ordered. Both paths pass search
			// false, so the grid stays as it was after the add.
			if (item.disable == 1) {
				mItem = item;
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
				builder.setTitle(item.name);
				builder.setMessage(R.string.soldoutwarn);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clickMenu(mItem, false);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			} else {
				clickMenu(item, false);
			}
		}
	}
}

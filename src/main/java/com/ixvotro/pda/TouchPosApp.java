/*
 * Holds app-wide state in static fields: the open SQLite database, menu and condiment lists keyed
 * by group, pad settings, the printer and its templates, and the order being built for
 * current_table. init reopens the database and loads all of these in one pass. It must run before
 * getAppResources or updateLocale, which use the context it stores. addOrder and addCondiment
 * append to order_list and update total_price and order_count incrementally, while
 * updateTotalPrice and updateOrderCount recompute them from the list. cleanOrder resets the order,
 * and updateLocale sets the resource locale that printFile also uses to choose the template
 * language.
 */
package com.ixvotro.pda;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import com.ixvotro.pda.net.OrderInfo;
import com.ixvotro.pda.net.SoldoutInfo;
import com.ixvotro.pda.printer.BluetoothPrinter;
import com.ixvotro.pda.printer.PrintTemplate;
import com.ixvotro.pda.printer.Printer;
import com.ixvotro.pda.printer.constant.TemplateIndex;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class TouchPosApp extends Application {
	public static String RESTAURANT_ID;
	public static String RESTAURANT_NAME;
	public static int check_num;

	public static SQLiteDatabase database;
	/**
	 * Menu items grouped by their slu value, in the order init's query returns them.
	 */
	public static SparseArray<ArrayList<MenuItem>> menuItemList;
	/**
	 * Condiment items grouped by the first column of condiment_membership.
	 */
	public static SparseArray<ArrayList<MenuItem>> condimentList;
	public static CondimentGroupInfo[] condiment_group;

	public static int guest_num;
	public static String tbl_remark;
	public static TableItem current_table;
	/**
	 * Created in onCreate. condiment_belong is 0 for normal lines, -1 for set members, and the
	 * belong value passed to addCondiment for condiments.
	 */
	public static ArrayList<OrderInfo> order_list;
	public static int order_count = 0;
	public static int order_head;

	public static String CURRENCY = "￥";
	public static int AUTH_FREE = 0;
	public static int AUTH_PAY = 0;
	public static int SHOW_NAME_TYPE = 0;
	public static int AUTO_COMBINE = 1;
	public static boolean SHOW_ITEMID = true;
	public static boolean USE_PRINTER = false;
	public static boolean AUTO_PRINT_MAKE = true;
	public static String VIP_URL;
	public static String[] return_reasons;
	public static boolean share_table = false;
	public static double total_price;
	public static String user_name;
	public static String user_id;	
	public static Printer printer;	
	public static Locale locale;

	private static Context mcontext;

	/**
	 * Filled by init in a fixed order (make_item, prepayment, make_item_en, prepayment_en), and
	 * printFile relies on that order.
	 */
	private static ArrayList<PrintTemplate> templates;

	@Override
	public void onCreate() {
		super.onCreate();
		order_list = new ArrayList<OrderInfo>();
	}

	public static void init(Context context) {
		mcontext = context;
		// Reopening closes the previous handle first, and close errors are ignored so init can run
		// again.
		if(database != null) {
			try {
				database.close();
			} catch (Exception e1) {
			}
		}
		// Any exception in the loading below ends init at that point and is discarded, leaving in
		// place the fields loaded so far.
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			dbHelper.createDataBase();
			database = dbHelper.getReadableDatabase();
			TablesActivity.initTables(context);
			
			// The list must exist before the menu loop below, which checks each item against it.
			if(WelcomeActivity.soldList == null)
				WelcomeActivity.soldList = new ArrayList<SoldoutInfo>();
			
			MenuItem item;
			condimentList = new SparseArray<ArrayList<MenuItem>>();
			ArrayList<MenuItem> list;
			Cursor cursor = database.rawQuery("select * from condiment_groups", null);
			// The array is sized from the row count, so index stays within bounds.
			condiment_group = new CondimentGroupInfo[cursor.getCount()];
			int index = 0;
			while (cursor.moveToNext()) {
				CondimentGroupInfo info = new CondimentGroupInfo();
				info.id = cursor.getInt(0);
				info.name = cursor.getString(1);				
				condiment_group[index] = info;
				index++;
			}
			cursor.close();
			
			// Positions refer to the joined row: column 0 is the grouping key from
			// condiment_membership, 2 the item id, 4 the name and 9 the price, while is_weight is
			// looked up by name.
			cursor = database.rawQuery("select * from condiment_membership JOIN menu_item where condiment_membership.menu_item_id=menu_item.menu_item_id AND menu_item.disable=0", null);
			while (cursor.moveToNext()) {
				index = cursor.getInt(0);
				list = condimentList.get(index);
				if (list == null) {
					list = new ArrayList<MenuItem>();
					condimentList.put(index, list);
				}
				item = new MenuItem();
				item.item_id = cursor.getInt(2);
				item.name = cursor.getString(4);
				item.price[0] = cursor.getDouble(9);
				index = cursor.getColumnIndex("is_weight");
				item.is_weight = cursor.getInt(index);
				list.add(item);
			}
			cursor.close();			

			menuItemList = new SparseArray<ArrayList<MenuItem>>();
			String sql;
			// Within each slu_priority level, items sort by id when SHOW_ITEMID is set and by name
			// otherwise.
			if (SHOW_ITEMID) 
				sql = "select * from menu_item WHERE item_type<>1 ORDER BY slu_priority DESC,menu_item_id";
			else 
				sql = "select * from menu_item WHERE item_type<>1 ORDER BY slu_priority DESC,menu_item_name";
			cursor = database.rawQuery(sql, null);			
			while (cursor.moveToNext()) {
				index = cursor.getColumnIndex("slu");
				index = cursor.getInt(index);
				list = menuItemList.get(index);
				if (list == null) {
					list = new ArrayList<MenuItem>();
					menuItemList.put(index, list);
				}
				item = new MenuItem();
				item.item_id = cursor.getInt(0);
				item.name = cursor.getString(2);
				item.pinyin = cursor.getString(4);
				item.condiment = cursor.getInt(6);
				index = cursor.getColumnIndex("disable");
				item.disable = cursor.getInt(index);
				index = cursor.getColumnIndex("item_name2");
				item.name2 = cursor.getString(index);
				// An item listed as sold out with a remaining count of zero or less is disabled
				// here, even if the database enables it.
				for(SoldoutInfo info : WelcomeActivity.soldList) {
					if(info.num <= 0 && info.id == item.item_id) {
						item.disable = 1;
						break;
					}
				}
				index = cursor.getColumnIndex("item_type");
				// item_type keeps its default when the column is null.
				if (!cursor.isNull(index))
					item.item_type = cursor.getInt(index);
				// Price and unit columns alternate: price at index + 2j, unit at index + 2j + 1.
				// Up to 5 levels are read, up to the first null price. After the first level, the
				// loop also stops once a level with an empty or null unit has been stored. Example:
				// units "", "large", null read levels 0, 1 and 2.
				index = cursor.getColumnIndex("price_1");
				for (int j = 0; j < 5; j++) {
					if (cursor.isNull(index + j * 2))
						break;
					item.price[j] = cursor.getDouble(index + j * 2);
					if (!cursor.isNull(index + 1 + j * 2))
						item.unit[j] = cursor.getString(index + 1 + j * 2);
					if (j == 0 || item.unit[j] != null && item.unit[j].length() > 0)
						continue;
					break;
				}
				index = cursor.getColumnIndex("is_weight");
				item.is_weight = cursor.getInt(index);
				list.add(item);
			}
			cursor.close();
			
			cursor = database.rawQuery("select * from reasons", null);
			return_reasons = new String[cursor.getCount()];
			index = 0;
			while (cursor.moveToNext()) {
				return_reasons[index] = cursor.getString(1);
				index++;
			}
			cursor.close();
			
			try {
				// Errors here are caught locally so that a failing pad_setting query does not stop
				// printer setup; with several rows, the last row's values win.
				cursor = database.rawQuery("select * from pad_setting", null);
				while(cursor.moveToNext()) {
					RESTAURANT_NAME = cursor.getString(0);
					CURRENCY = cursor.getString(1);
					index = cursor.getColumnIndex("show_name_type");
					SHOW_NAME_TYPE = cursor.getInt(index);
					index = cursor.getColumnIndex("ex_int_1");
					AUTO_COMBINE = cursor.getInt(index);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
				cursor.close();
			}

			// If openDevice does not return 0, the printer is dropped and templates stay unset, so
			// printFile returns false.
			if(USE_PRINTER) {
				printer = new BluetoothPrinter(58);
				if(printer.openDevice() == 0) {
					templates = new ArrayList<PrintTemplate>();
					PrintTemplate template = new PrintTemplate();
					template.loadTemplate(context.getAssets().open("make_item.tpl"));
					templates.add(template);
					PrintTemplate template1 = new PrintTemplate();
					template1.loadTemplate(context.getAssets().open("prepayment.tpl"));
					templates.add(template1);
					
					PrintTemplate template2 = new PrintTemplate();
					template2.loadTemplate(context.getAssets().open("make_item_en.tpl"));
					templates.add(template2);
					PrintTemplate template3 = new PrintTemplate();
					template3.loadTemplate(context.getAssets().open("prepayment_en.tpl"));
					templates.add(template3);
				} else {
					Log.w("pos", "open printer error");
					printer = null;
				}
			}
		} catch (Exception ex) {
		}
	}

	public static boolean printFile(TemplateIndex templateid, JSONObject data) {
		if(templates != null && printer != null) {
			int index = templateid.ordinal();
			// This compares by reference against the constant that updateLocale assigns for
			// language 0. Any other locale uses the English copy two slots later; for example,
			// ordinal 1 becomes index 3, prepayment_en.
			if(locale != Locale.SIMPLIFIED_CHINESE) {
				index += 2;
			}
			PrintTemplate template = templates.get(index);
			return template.printFile(data, printer);
		}
		return false;
	}
	
	/**
	 * Adds a condiment line with quantity 1, linked through belong, and adds its price to
	 * total_price; order_count is left unchanged.
	 */
	public static void addCondiment(int item_id, String item_name, double item_price, int belong) {
		total_price += item_price;
		OrderInfo info = new OrderInfo();
		info.item_id = item_id;
		info.name = item_name;
		info.unit = "";
		info.product_price = item_price;
		info.quantity = 1;
		info.actual_price = item_price;
		info.condiment_belong = belong;
		order_list.add(info);
	}

	public static OrderInfo addOrder(final Context context, MenuItem item, final int price_num) {
		OrderInfo orderitem;
		// The total is raised before deciding whether to merge, so both paths count the price; for
		// example, a price of 12.5 at level 1 with default_num 2 adds 25.
		double price = item.price[price_num] * item.default_num;
		total_price += price;
		// Merging applies only when AUTO_COMBINE is on, and only to items without a condiment
		// group that are neither open nor set items.
		if (AUTO_COMBINE == 1 && item.condiment <= 0
				&& item.item_type != ITEM_TYPE.ITEM_OPEN && item.item_type != ITEM_TYPE.ITEM_SET) {
			// A set member is merged only into the last line, and only when that line is the same
			// item at the same price level with item_state 0.
			if (item.item_type == ITEM_TYPE.ITEM_SETITEM) {
				orderitem = order_list.get(order_list.size() - 1);
				if (orderitem.item_state == 0 && orderitem.item_id == item.item_id && orderitem.pu == price_num) {
					orderitem.quantity += item.default_num;
					orderitem.actual_price += price;
					return orderitem;
				}				
			} else {
				// Otherwise, the first line with the same item and price level that has order_id
				// 0, is not free, is not a condiment and has state 0 absorbs the quantity and
				// price; adding item 12 twice with default_num 1 gives one line of quantity 2.
				for (OrderInfo info : order_list) {
					if (info.item_state == 0 && info.item_id == item.item_id 
							&& info.pu == price_num && info.condiment_belong == 0
							&& info.order_id == 0 && !info.isfree) {
						info.quantity += item.default_num;
						info.actual_price += price;
						return info;
					}
				}
			}
		}
		
		// A new line counts toward order_count even for set members, which agrees with
		// updateOrderCount because -1 is counted there.
		order_count++;
		orderitem = new OrderInfo();
		orderitem.item_id = item.item_id;
		orderitem.page = item.page;
		orderitem.name = item.name;
		orderitem.item_type = item.item_type;
		orderitem.pu = price_num;
		if(item.item_type == ITEM_TYPE.ITEM_SETITEM)
			orderitem.condiment_belong = -1;
		// A missing unit for the chosen price level becomes an empty string.
		if (item.unit[price_num] == null) {
			orderitem.unit = "";
		} else
			orderitem.unit = item.unit[price_num];
		orderitem.product_price = item.price[price_num];
		orderitem.quantity = item.default_num;
		orderitem.actual_price = price;		
		order_list.add(orderitem);

		// dialog.show does not wait, so the line is returned before the dialog closes and its
		// comment is set later in onDismiss. Errors while showing the dialog are ignored, and the
		// line stays in the order.
		if (item.condiment > 0) {
			try {
				final OrderInfo info = orderitem;
				final HowtomakeDlg dialog = new HowtomakeDlg(context);
				dialog.mItem = info;
				dialog.mDefaultGroup = item.condiment;
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						info.comment = dialog.mText;
					}
				});
				dialog.show();
			} catch (Exception e) {
			}
		}
		return orderitem;
	}

	public static int updateOrderCount() {
		order_count = 0;
		for (OrderInfo item : order_list) {
			// Lines with condiment_belong of 0 or less (normal and set-member lines) are counted;
			// for example, one dish with two condiments counts as 1.
			if (item.condiment_belong <= 0)
				order_count++;
		}
		return order_count;
	}

	public static void updateTotalPrice() {
		// Recomputes the total from actual_price, replacing the value built up incrementally by
		// addOrder and addCondiment with the list's actual sum.
		total_price = 0;
		for (OrderInfo item : order_list) {
			total_price += item.actual_price;
		}
	}
	
	public static boolean hasNewOrder() {
		for(OrderInfo info : order_list) {
			// Returns true as soon as any line has order_id 0, the same lines that addOrder may
			// still merge into.
			if(info.order_id == 0)
				return true;
		}
		return false;
	}

	public static String getAppResources(int resId) {
		// mcontext is set only by init, so these calls need init to have run first.
		return mcontext.getString(resId);
	}
	
	public static Resources getAppResources() {
		return mcontext.getResources();
	}

	public static void cleanOrder() {
		// current_table and guest_num are left unchanged, so callers set them as needed.
		tbl_remark = "";
		order_list.clear();
		total_price = 0;
		order_count = 0;
		share_table = false;
	}
	
    /**
     * Picks the language from the "language" preference or the device locale, then applies it to
     * the app's resources.
     */
    public static void updateLocale() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mcontext);
    	// A value of -1 means no saved choice, so one is derived from the device locale. For
    	// example, zh-CN gives 0, zh-TW gives 1, fr-CA gives 7 because only the language is
    	// checked for French, and de-DE falls to 2.
    	int lang = settings.getInt("language", -1);
    	if(lang == -1) {
    		String strLang = Locale.getDefault().getLanguage();
    		String strTag = strLang + "-" + Locale.getDefault().getCountry();
    		if("zh".equals(strLang) && !"zh-TW".equals(strTag)) {
    			lang = 0;
    		} else if("zh-TW".equals(strTag)) {
    			lang = 1;
    		} else if("ja-JP".equals(strTag)) {
    			lang = 3;
    		} else if("es-ES".equals(strTag)) {
    			lang = 4;
    		} else if("es-BO".equals(strTag)) {
    			lang = 5;
    		} else if("ru-RU".equals(strTag)) {
    			lang = 6;
    		} else if("fr".equals(strLang)) {
    			lang = 7;
    		} else {
    			lang = 2;
    		}
    	}
    	Resources resources = getAppResources();
    	Configuration config = resources.getConfiguration();
    	DisplayMetrics dm = resources.getDisplayMetrics();
    	Log.d("TTT", "lang id is " + lang);
    	// For example, 2 gives ENGLISH. Values outside 0–7 keep the default locale.
    	switch (lang) {
		case 0:
			config.locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 1:
			config.locale = Locale.TRADITIONAL_CHINESE;	
			break;
		case 2:
			config.locale = Locale.ENGLISH;
			break;
		case 3:
			config.locale = Locale.JAPAN;
			break;
		case 4:
			config.locale = new Locale("es", "ES");
			break;
		case 5:
			config.locale = new Locale("es", "BO");
			break;
		case 6:
			config.locale = new Locale("ru", "RU");	
			break;
		case 7:	
			config.locale = new Locale("fr");	
			break;
		default:
			config.locale = Locale.getDefault();
			break;
		}
    	// Stored so that printFile can choose the template language.
    	locale = config.locale;
    	config.setLocale(config.locale);
    	Log.d("TTT", "locale id is " + config.locale.toString());
    	// Applies the locale to the Resources obtained from mcontext, so later lookups through
    	// them use it.
    	resources.updateConfiguration(config, dm);    	
    }
}

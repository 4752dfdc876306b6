/*
 * Exercises the order screen for table A1 through its class grid and item grid, checking both the
 * shared order list and the text the grids show. Tapping a class opens its items and the back
 * action returns to the classes. Tapping an item either adds it at once or first asks through a
 * unit list, a weight or price input, an open-item form, a set-quantity input or a how-to-make
 * list. Search and suggestions lead to the same adding path, and leaving with unsent lines asks
 * for confirmation.
 */
package com.ixvotro.pda;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvotro.pda.net.OrderInfo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTest {
    private OrderActivity order;
    private ArrayList<OrderInfo> lines;

    @Before
    public void openTable() {
        // Each test starts from a fresh order on table 1, named A1, and the activity reads this
        // static current table when it opens.
        TableItem table = new TableItem();
        table.table_id = 1;
        table.name = "A1";
        TouchPosApp.current_table = table;
        TouchPosApp.cleanOrder();
        order = open(OrderActivity.class, new Intent(app, OrderActivity.class));
        lines = TouchPosApp.order_list;
    }

    private void showClass(int slu) {
        // Class taps only work on the class grid, so an open item grid is closed first.
        if (order.findViewById(R.id.gridItems).getVisibility() == View.VISIBLE)
            order.onClickBack(null);
        AdapterView<?> classes = order.findViewById(R.id.gridClasses);
        // Classes are numbered from 1 but grid positions start at 0, so class 4 is at position 3.
        classes.performItemClick(null, slu - 1, slu - 1);
        idle();
    }

    private int position(int itemId) {
        AdapterView<?> items = order.findViewById(R.id.gridItems);
        // Looks up an item by id instead of by position, so the test does not depend on the order
        // of the menu.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).item_id == itemId)
                return i;
        }
        throw new AssertionError("no item " + itemId);
    }

    private void tapItem(int itemId) {
        AdapterView<?> items = order.findViewById(R.id.gridItems);
        items.performItemClick(null, position(itemId), 0);
        idle();
    }

    private String cell(int itemId, int textId) {
        AdapterView<?> items = order.findViewById(R.id.gridItems);
        // Builds a fresh cell view from the adapter, so the text read here is what the grid would
        // draw for that item now.
        View cell = items.getAdapter().getView(position(itemId), null, items);
        return ((TextView) cell.findViewById(textId)).getText().toString();
    }

    private void answer(String text) {
        InputDialog input = dialog(InputDialog.class);
        type(input, R.id.editText1, text);
        click(input, R.id.button_ok);
    }

    private OrderInfo last() {
        return lines.get(lines.size() - 1);
    }

    @Test
    public void tappedDishesAreAddedAndMerged() {
        assertEquals(6, ((AdapterView<?>) order.findViewById(R.id.gridClasses)).getAdapter().getCount());
        assertEquals("A1", ((TextView) order.findViewById(R.id.textView_name)).getText().toString());
        showClass(1);
        assertEquals(View.VISIBLE, order.findViewById(R.id.gridItems).getVisibility());
        // The cell name starts with the item id because the settings show item ids, and the price
        // is shown with the unit.
        assertEquals("101 拍黄瓜", cell(101, R.id.textViewName));
        assertEquals("¥12.00/份", cell(101, R.id.textViewPrice));
        tapItem(101);
        tapItem(101);
        assertEquals(1, lines.size());
        assertEquals(2, lines.get(0).quantity, 0);
        assertEquals(24, TouchPosApp.total_price, 0.001);
        // Two taps of dish 101 make one line of 2, which is 2 x 12 = 24, and the cell shows the
        // ordered count of 2.
        assertEquals("2", cell(101, R.id.textViewNum));
        assertEquals(app.getString(R.string.order) + 1, ((Button) order.findViewById(R.id.button_ordered)).getText());
        order.onClickBack(null);
        assertEquals(View.VISIBLE, order.findViewById(R.id.gridClasses).getVisibility());
    }

    @Test
    public void unitsWeightsAndPricesAreAskedFor() {
        showClass(4);
        tapItem(401);
        // Dish 401 has two units, so a list comes up first; choosing entry 1 takes unit 大碗 at
        // price level 1, which costs 3.
        shadowOf(dialog(AlertDialog.class)).clickOnItem(1);
        assertEquals("大碗", last().unit);
        assertEquals(1, last().pu);
        assertEquals(3, last().product_price, 0);

        showClass(3);
        tapItem(302);
        // Item 302 is sold by weight, so the amount is typed in; 1.5 is expected to give 132.
        answer("1.5");
        assertEquals(1.5, last().quantity, 0);
        assertEquals(132, last().actual_price, 0.001);
        tapItem(301);
        // Item 301 asks for its price, offering the menu price of 298, and the typed 320 replaces
        // it.
        assertEquals("298", ((EditText) dialog(InputDialog.class).findViewById(R.id.editText1)).getText().toString());
        answer("320");
        assertEquals(320, last().product_price, 0);
        tapItem(302);
        // Cancelling the weight input adds nothing, so the list still holds the three lines from
        // 401, 302 and 301.
        click(dialog(InputDialog.class), R.id.button_cancel);
        assertEquals(3, lines.size());

        showClass(2);
        // Item 299 is an open item, so its name and price come from the form instead of the menu.
        tapItem(299);
        OpenItemDialog open = dialog(OpenItemDialog.class);
        type(open, R.id.edit_name, "寿桃");
        type(open, R.id.edit_price, "18");
        click(open, R.id.button_ok);
        assertEquals("寿桃", last().name);
        assertEquals(18, last().actual_price, 0);
        assertEquals(4, TouchPosApp.order_count);
    }

    @Test
    public void aSetAddsItsPartsThenOffersTheCoursePicks() {
        showClass(6);
        tapItem(601);
        // Set 601 asks how many; with 2 it adds the set line at 136, its part 401 at quantity 2
        // and price 0, and a course-pick marker line.
        answer("2");
        assertEquals(3, lines.size());
        assertEquals(136, lines.get(0).actual_price, 0);
        assertEquals(401, lines.get(1).item_id);
        assertEquals(2, lines.get(1).quantity, 0);
        assertEquals(0, lines.get(1).actual_price, 0);
        assertEquals(-1, lines.get(2).condiment_belong);
        // The first four characters of the name are the id and a space; a dish that belongs to the
        // set's course is shown with the set mark.
        assertEquals("宫保鸡丁", cell(201, R.id.textViewName).substring(4));
        assertEquals("红烧肉(套餐)", cell(202, R.id.textViewName).substring(4));
        tapItem(202);
        // Two taps of the course dish merge into one line of 2 costing 10, and the screen returns
        // to the class grid.
        tapItem(202);
        assertEquals(4, lines.size());
        assertEquals(2, last().quantity, 0);
        assertEquals(10, last().actual_price, 0);
        assertEquals(View.VISIBLE, order.findViewById(R.id.gridClasses).getVisibility());
    }

    @Test
    public void howToMakeAddsCommentsAndPricedCondiments() {
        showClass(2);
        tapItem(201);
        HowtomakeDlg make = dialog(HowtomakeDlg.class);
        ListView list = make.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        // List entry 1 is a cooking comment, which is added to the dish's comment with a leading
        // space.
        list.performItemClick(null, 1, 1);
        click(make, R.id.button_ok);
        assertEquals(" 中辣", lines.get(0).comment);

        showClass(4);
        tapItem(402);
        list = dialog(HowtomakeDlg.class).findViewById(R.id.listView1);
        list.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.condimentadd), ShadowToast.getTextOfLatestToast());
        assertEquals(911, last().item_id);
        assertEquals(402, last().condiment_belong);
        assertEquals(38 + 28 + 3, TouchPosApp.total_price, 0.001);
        // Tapping the same condiment again removes its line, so the last line is 402 again and the
        // total drops by 3.
        list.performItemClick(null, 0, 0);
        assertEquals(402, last().item_id);
        assertEquals(38 + 28, TouchPosApp.total_price, 0.001);
    }

    @Test
    public void searchFindsDishesAndAddsAPickedSuggestion() {
        // The query has spaces around it and is still expected to match exactly one item, 201.
        order.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " gb "));
        AdapterView<?> items = order.findViewById(R.id.gridItems);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals(201, ((MenuItem) items.getAdapter().getItem(0)).item_id);

        // Column 1 of a suggestion row is the dish name and column 3 is a URI, which the activity
        // takes as a VIEW intent.
        Cursor suggestions = app.getContentResolver().query(Uri.parse("content://"
                + OrderSuggestionProvider.AUTHORITY + "/search_suggest_query/pj"), null, null, null, null);
        assertTrue(suggestions.moveToFirst());
        assertEquals("啤酒", suggestions.getString(1));
        order.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(suggestions.getString(3))));
        suggestions.close();
        // The suggested dish 501 asks for a unit first, and choosing entry 0 adds it.
        shadowOf(dialog(AlertDialog.class)).clickOnItem(0);
        assertEquals(501, last().item_id);
    }

    @Test
    public void leavingWithUnsentDishesAsksFirst() {
        showClass(1);
        tapItem(101);
        order.onBackPressed();
        // The negative button keeps the screen open with the unsent line.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(order.isFinishing());
        order.onBackPressed();
        // The second back press asks the same quit question, and the positive button closes the
        // screen.
        assertEquals(app.getString(R.string.quit_order), shadowOf(dialog(AlertDialog.class)).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(order.isFinishing());
    }
}

/*
 * Checks how the server's sold-out list reaches the app. The list screen shows each entry and its
 * remaining count, and marks the menu items: a dish with no stock left is disabled and one with
 * some left stays enabled. On the order screen the item cells show the remaining stock or the
 * sold-out mark, and ordering a sold-out dish asks for confirmation first.
 */
package com.ixvotro.pda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvotro.pda.net.ClientSocket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SoldoutTest extends AppTest {
    /**
     * menuItemList is indexed by class number, so class 1 is index 1 and is shown at grid position
     * 0.
     */
    private static MenuItem item(int slu, int itemId) {
        for (MenuItem item : TouchPosApp.menuItemList.get(slu)) {
            if (item.item_id == itemId)
                return item;
        }
        throw new AssertionError("no item " + itemId);
    }

    @Test
    public void theListShowsTheServersCountsAndMarksTheMenu() {
        // Function position 3 opens the sold-out list.
        tapFunction(login("1001"), 3);
        ViewSoldoutActivity soldout = openNext(ViewSoldoutActivity.class);
        ListView list = soldout.findViewById(R.id.listView1);
        // The list is filled after the server replies, so the test waits for both entries.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("102-皮蛋豆腐", list.getAdapter().getItem(0).toString());
        // An entry with a count shows it after tabs; 102 has none and is disabled, while 301 has
        // 2.0 left and stays orderable.
        assertEquals("301-龙虾\t\t2.0", list.getAdapter().getItem(1).toString());
        assertEquals(1, item(1, 102).disable);
        assertEquals(0, item(3, 301).disable);
    }

    @Test
    public void orderingShowsStockAndWarnsBeforeASoldOutDish() throws Exception {
        // The sold-out list is fetched directly from the server, so the order screen opens with
        // the menu already marked and no login is needed.
        new ClientSocket(url()).getSoldout("1001", WelcomeActivity.soldList);
        TouchPosApp.current_table = new TableItem();
        OrderActivity order = open(OrderActivity.class, new Intent(app, OrderActivity.class));
        assertEquals(1, item(1, 102).disable);
        AdapterView<?> classes = order.findViewById(R.id.gridClasses);
        AdapterView<?> items = order.findViewById(R.id.gridItems);
        // Grid position 2 is class 3, whose first item is the lobster with 2.0 left.
        classes.performItemClick(null, 2, 2);
        View lobster = items.getAdapter().getView(0, null, items);
        assertEquals(app.getString(R.string.onlylast) + ":2.0", ((TextView) lobster.findViewById(R.id.textViewSoldOut)).getText());

        order.onClickBack(null);
        classes.performItemClick(null, 0, 0);
        View tofu = items.getAdapter().getView(1, null, items);
        assertEquals(app.getString(R.string.soldout), ((TextView) tofu.findViewById(R.id.textViewSoldOut)).getText());
        // The tofu at position 1 is sold out, so tapping it asks first; the negative button adds
        // nothing and the positive button adds dish 102.
        items.performItemClick(null, 1, 1);
        assertEquals(app.getString(R.string.soldoutwarn), shadowOf(dialog(AlertDialog.class)).getMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, TouchPosApp.order_list.size());
        items.performItemClick(null, 1, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(102, TouchPosApp.order_list.get(0).item_id);
    }
}

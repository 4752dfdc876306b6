/*
 * Checks the merge rules of the shared order list without any screen, building menu items by hand
 * and adding them with addOrder. A new line is merged into an existing one only when it is the
 * same item at the same price level and is plain and unsent, with automatic combining switched on.
 * Course picks merge only with the line directly before them. Condiment lines are left out of the
 * dish count but included in the total.
 */
package com.ixvotro.pda;

import com.ixvotro.pda.net.OrderInfo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
    private ArrayList<OrderInfo> lines;

    @Before
    public void emptyOrder() {
        // The order list and the combine flag are static, so they are reset before each test to
        // keep earlier tests from leaking lines into this one.
        TouchPosApp.cleanOrder();
        TouchPosApp.AUTO_COMBINE = 1;
        lines = TouchPosApp.order_list;
    }

    private static MenuItem item(int id, int type) {
        MenuItem item = new MenuItem();
        item.item_id = id;
        item.item_type = type;
        // Level 0 costs 12.5 and level 1 costs 20, so a single add of a dish with default_num 2
        // comes to 25 or 40.
        item.price[0] = 12.5;
        item.price[1] = 20;
        return item;
    }

    @Test
    public void onlyPlainUnsentLinesOfTheSameItemAndLevelMerge() {
        MenuItem dish = item(1, 0);
        dish.default_num = 2;
        TouchPosApp.addOrder(null, dish, 0);
        OrderInfo first = lines.get(0);
        assertSame(first, TouchPosApp.addOrder(null, dish, 0));
        // Two adds of two each merge into one line of 4, and 4 x 12.5 = 50.
        assertEquals(4, first.quantity, 0);
        assertEquals(50, first.actual_price, 0);
        TouchPosApp.addOrder(null, dish, 1);
        assertEquals(2, lines.size());
        // The level-1 add stays a separate line at 2 x 20 = 40, so the total is 50 + 40 = 90.
        assertEquals(90, TouchPosApp.total_price, 0);

        first.isfree = true;
        TouchPosApp.addOrder(null, dish, 0);
        first.isfree = false;
        first.order_id = 7;
        lines.get(2).condiment_belong = 3;
        TouchPosApp.addOrder(null, dish, 0);
        assertEquals(4, lines.size());

        // Open items never merge, and with AUTO_COMBINE at 0 plain dishes do not merge either, so
        // these four adds bring the list to 8 lines.
        TouchPosApp.addOrder(null, item(2, ITEM_TYPE.ITEM_OPEN), 0);
        TouchPosApp.addOrder(null, item(2, ITEM_TYPE.ITEM_OPEN), 0);
        TouchPosApp.AUTO_COMBINE = 0;
        TouchPosApp.addOrder(null, item(3, 0), 0);
        TouchPosApp.addOrder(null, item(3, 0), 0);
        assertEquals(8, lines.size());
        assertEquals(8, TouchPosApp.order_count);
    }

    @Test
    public void coursePicksMergeOnlyWithTheLastLine() {
        TouchPosApp.addOrder(null, item(4, ITEM_TYPE.ITEM_SET), 0);
        MenuItem pick = item(5, -1);
        TouchPosApp.addOrder(null, pick, 0);
        // The second pick merges because the line directly before it is the first pick.
        assertSame(lines.get(1), TouchPosApp.addOrder(null, pick, 0));
        TouchPosApp.addOrder(null, item(6, 0), 0);
        TouchPosApp.addOrder(null, pick, 0);
        assertEquals(4, lines.size());
        assertEquals(-1, lines.get(3).condiment_belong);
    }

    @Test
    public void theDishCountLeavesOutCondimentLines() {
        TouchPosApp.addOrder(null, item(1, 0), 0);
        TouchPosApp.addOrder(null, item(2, -1), 0);
        TouchPosApp.addCondiment(9, "egg", 3, 1);
        // Two dishes at 12.5 each plus the condiment at 3 give 28, but only the two dish lines are
        // counted.
        assertEquals(2, TouchPosApp.updateOrderCount());
        assertEquals(28, TouchPosApp.total_price, 0);
    }
}

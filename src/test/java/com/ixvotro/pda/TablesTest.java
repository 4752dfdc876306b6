/*
 * Checks the table grid of TablesActivity against the server's table list: the statuses, the
 * filter spinner, opening an empty table with guests and a remark, and loading the order of a busy
 * one. Cells are found by their adapter item's text, and a cell's status is read by having the
 * adapter build its view.
 */
package com.ixvotro.pda;

import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TablesTest extends AppTest {
    /**
     * Returns the adapter position whose item text equals name, or -1 when none does, so callers
     * must pass names that are in the grid.
     */
    private static int position(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(grid.getAdapter().getItem(i).toString()))
                return i;
        }
        return -1;
    }

    private static String status(GridView grid, String name) {
        // Builds a new cell view from the adapter instead of reading a laid-out child, so the cell
        // need not be on screen. A name missing from the grid passes position -1 here.
        View cell = grid.getAdapter().getView(position(grid, name), null, grid);
        return ((TextView) cell.findViewById(R.id.textViewStatus)).getText().toString();
    }

    @Test
    public void emptyTablesOpenWithGuestsAndBusyTablesLoadTheirOrder() throws Exception {
        order(2, 101, 1);
        tapFunction(login("1001"), 0);
        // The screen is driven through an ActivityController so that it can be paused and resumed
        // below.
        ActivityController<TablesActivity> screen = Robolectric.buildActivity(TablesActivity.class, nextStarted()).setup();
        TablesActivity tables = screen.get();
        GridView grid = tables.findViewById(R.id.gridTables);
        // The grid fills from the server's reply, so the test waits; A2 has the check ordered
        // above.
        waitFor(() -> app.getString(R.string.tablestate2).equals(status(grid, "A2")));
        // A1 has no check, so the server reports status 1 (EMPTY) for it.
        assertEquals(app.getString(R.string.tablestate4), status(grid, "A1"));

        ((Spinner) tables.findViewById(R.id.spinner1)).setSelection(2);
        // Spinner selection 2 narrows the grid to three tables, and selection 0 brings all seven
        // back.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        ((Spinner) tables.findViewById(R.id.spinner1)).setSelection(0);
        waitFor(() -> grid.getAdapter().getCount() == 7);

        // An empty table asks for guests and a remark before the order screen opens.
        grid.performItemClick(null, position(grid, "A1"), 0);
        OpenTableDialog open = dialog(OpenTableDialog.class);
        type(open, R.id.editText1, "3");
        type(open, R.id.editText2, "birthday");
        click(open, R.id.button_ok);
        OrderActivity ordering = openNext(OrderActivity.class);
        // The dialog's values end up in TouchPosApp's static fields.
        assertEquals("A1", TouchPosApp.current_table.name);
        assertEquals(3, TouchPosApp.guest_num);
        assertEquals("birthday", TouchPosApp.tbl_remark);

        // Back without ordering, while another handset orders A3; the screen refreshes on resume.
        ordering.onBackPressed();
        order(3, 101, 1);
        // Pausing and resuming makes the screen load the tables again, so A3 now shows the check
        // placed while the screen was in the background.
        screen.pause().resume();
        waitFor(() -> app.getString(R.string.tablestate2).equals(status(grid, "A3")));
        // A busy table skips the guest dialog and opens the order screen with the check's lines
        // already loaded.
        grid.performItemClick(null, position(grid, "A3"), 0);
        openNext(OrderActivity.class);
        assertEquals("A3", TouchPosApp.current_table.name);
        assertEquals(1, TouchPosApp.order_list.size());
        assertEquals(101, TouchPosApp.order_list.get(0).item_id);
        // A positive order_id shows the line came from the server, whose line ids start at 1.
        assertTrue(TouchPosApp.order_list.get(0).order_id > 0);
    }
}

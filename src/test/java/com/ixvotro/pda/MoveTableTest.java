/*
 * Moves and combines checks between tables through the transfer dialog, then inspects the server's
 * check map to confirm the result. Every case starts from the function grid, chooses a source and
 * a target table, confirms with OK, and waits for the server's reply toast. Function position 4
 * moves a check to another table, and position 5 combines one check into another. A refused
 * request leaves the checks where they were.
 */
package com.ixvotro.pda;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MoveTableTest extends AppTest {
    private FunctionActivity function;

    /** Picks a table with one of the dialog's choose buttons; names after "+" are empty tables. */
    private static void pick(TransTableDialog dialog, int button, String table) {
        click(dialog, button);
        if (table.startsWith("+"))
            emptyTables();
        // The marker only decides which table list is shown, so it is removed before the table is
        // looked up by name.
        chooseTable(table.replace("+", ""));
    }

    private void move(int position, String from, String to, int message) {
        // Resetting the toast record first means the wait only accepts the toast raised by this
        // move and not one left over from an earlier call.
        ShadowToast.reset();
        tapFunction(function, position);
        TransTableDialog dialog = dialog(TransTableDialog.class);
        pick(dialog, R.id.button_choose1, from);
        pick(dialog, R.id.button_choose2, to);
        click(dialog, R.id.button_ok);
        waitForToast(message);
    }

    @Test
    public void aCheckMovesToAnEmptyTable() throws Exception {
        order(1, 101, 1);
        function = login("1001");
        tapFunction(function, 4);
        TransTableDialog dialog = dialog(TransTableDialog.class);
        // OK with neither table chosen is refused on the spot with the tableempty toast, before
        // anything is sent.
        click(dialog, R.id.button_ok);
        assertEquals(app.getString(R.string.tableempty), ShadowToast.getTextOfLatestToast());
        pick(dialog, R.id.button_choose1, "A1");
        pick(dialog, R.id.button_choose2, "+A3");
        // Choosing the target is expected to fill the dialog's "to" field with the plain table
        // name.
        assertEquals("A3", ((EditText) dialog.findViewById(R.id.edit_to)).getText().toString());
        click(dialog, R.id.button_ok);
        waitForToast(R.string.operationok);
        // After the move, check 1 must be gone and check 3 must hold the line for dish 101.
        assertFalse(pos.checks.containsKey(1));
        assertEquals(101, pos.checks.get(3).lines.get(0).get("item_id").getAsInt());
    }

    @Test
    public void combiningAndRefusalsAreTold() throws Exception {
        order(1, 101, 1);
        order(2, 502, 1);
        function = login("1001");
        // Combining A1 into A2 gives A2's check both lines, 1 from A1 plus its own 1, and removes
        // A1's check.
        move(5, "A1", "A2", R.string.operationok);
        assertEquals(2, pos.checks.get(2).lines.size());
        assertTrue(pos.checks.get(1) == null);
        // Each of the following requests expects its own refusal: combining into an empty table
        // (tablefail4), moving from an empty table (tablefail2), moving a table onto itself
        // (tablefail1), and moving onto a table that already has a check (tablefail3).
        move(5, "A2", "+A1", R.string.tablefail4);
        move(4, "+A3", "+A1", R.string.tablefail2);
        move(4, "A2", "A2", R.string.tablefail1);
        // Giving A3 an order first is what makes the last move a clash between two busy tables.
        order(3, 101, 1);
        move(4, "A3", "A2", R.string.tablefail3);
    }
}

/*
 * Plain record for one table: its name, ids, status code and share flag, shown by its name.
 */
package com.ixvotro.pda;

public class TableItem {
    /**
     * The codes are not in flow order; TableChooseDialog treats any value above STATUS_EMPTY as
     * occupied.
     */
    public static final int STATUS_EMPTY = 1;
    public static final int STATUS_OPEN = 2;
    public static final int STATUS_PRINT = 4;
    public static final int STATUS_SEND = 3;
    public static final int STATUS_STOP = 6;
    public static final int STATUS_TIMEOUT = 5;
    public String name;
    public int rvc;
    public int table_id;
    public int table_status;
    public boolean share = false;

    public String toString() {
        return this.name;
    }
}

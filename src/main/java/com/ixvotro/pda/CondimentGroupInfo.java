/*
 * Holds a condiment group's id and name, and toString returns the name so list widgets can display
 * it.
 */
package com.ixvotro.pda;

public class CondimentGroupInfo {
	public int id;
	public String name;

	public String toString() {
		return name;
	}
}

/*
 * Holds three public int fields. It has no behaviour of its own.
 */
package com.ixvotro.pda;

public class CourseInfo {
	public int id;
	public int choose;
	public int slu_id;
}

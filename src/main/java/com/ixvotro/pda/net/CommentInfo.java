/*
 * Plain data holder with user, date and detail text fields.
 */
package com.ixvotro.pda.net;

public class CommentInfo {
	public String user;
	public String date;
	public String detail;
}

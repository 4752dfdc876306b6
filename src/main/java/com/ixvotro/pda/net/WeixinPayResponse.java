/*
 * Reply to postCheck: a uuid plus an error code and its description.
 */
package com.ixvotro.pda.net;

public class WeixinPayResponse {
	public String uuid;
	public int error;
	public String description;
}

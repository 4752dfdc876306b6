/*
 * Payment status as returned by queryCheck; toString shows only status and discount.
 */
package com.ixvotro.pda.net;

public class QueryPayResponse {
	public int status;
	public double discount;
	public double actual_amount;
	public int error;
	public String description;
	
	@Override
	public String toString() {
		return "status: " + status  +", discount:" + discount;
	}

}

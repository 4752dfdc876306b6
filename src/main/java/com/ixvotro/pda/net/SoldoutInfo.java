/*
 * Sold-out item filled by getSoldout; toString shows id-name, and adds num only when it is above
 * zero.
 */
package com.ixvotro.pda.net;

public class SoldoutInfo {
	public String name;
	public int id;
	public double num;

    @Override
    public String toString() {
    	if (num <= 0)
    		return id + "-" + name;
    	else
    		return id + "-" + name + "\t\t" + num;
    }
    
}

/*
 * Serializable point with short coordinates; toString widens them to int and formats e.g. Point(3,
 * -7).
 */
package com.almero.app.skypen.component;

import java.io.Serializable;

public class AddSavePointinfo implements Serializable {
	
    private static final long serialVersionUID = -5012407744421137737L;
	
	public short x;
	
	public short y;
	    
    public AddSavePointinfo(short X, short Y){
	x = X;
	y = Y;
    }
    
    @Override
    public String toString() {
	return "Point(" + (int)x + ", " + (int)y + ")";
    }
}

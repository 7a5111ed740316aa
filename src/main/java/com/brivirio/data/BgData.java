package com.brivirio.data;

/**
 * 배경 변수 클리스 
 * 
 *
 */
public class BgData {
	
	public String strBg;
	
	/**
	 * Holds one background value, stored exactly as passed in, null included.
	 */
	public BgData(String bg){
		this.strBg = bg;
	}
}

/*
 * Maps each three-letter English month abbreviation to its zero-padded month number, for example
 * "Mar" to "03". The static block fills the shared sorted map once, when the class loads.
 */
package com.ixtalor.sdgjpd.utils;

import java.util.Map;
import java.util.TreeMap;

public class DateFormat {
	public final static Map<String, String> DateMonth = new TreeMap<String, String>();
	static {

	DateMonth.put("Jan", "01");
	DateMonth.put("Feb", "02");
	DateMonth.put("Mar", "03");
	DateMonth.put("Apr", "04");
	DateMonth.put("May", "05");
	DateMonth.put("Jun", "06");
	DateMonth.put("Jul", "07");
	DateMonth.put("Aug", "08");
	DateMonth.put("Sep", "09");
	DateMonth.put("Oct", "10");
	DateMonth.put("Nov", "11");
	DateMonth.put("Dec", "12");
	
	
	
	}

}

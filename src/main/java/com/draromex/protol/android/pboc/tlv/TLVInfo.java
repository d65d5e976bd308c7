/*
 * Pairs public tag and values strings with an empty raw map and list that are package-visible.
 */
package com.draromex.protol.android.pboc.tlv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TLVInfo {

	public String tag;
	public String values;
	HashMap map = new HashMap();
	List taglist = new ArrayList();

}

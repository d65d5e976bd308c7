package com.fennevia.xms.mpos.reader.customer;

import android.content.Context;

import com.fennevia.xms.mpos.reader.basic.BasicReader;

/**
 * The customer's reader: the BasicReader command set as it stands.
 */
public class CustomerReader extends BasicReader {

	public CustomerReader(Context context) {
		super(context);
	}
}

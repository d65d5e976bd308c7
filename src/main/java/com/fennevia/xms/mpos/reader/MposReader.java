/*
 * Gives the app one shared MposReader whose reader implementation is a CustomerReader built from
 * the supplied Context.
 */
package com.fennevia.xms.mpos.reader;

import android.content.Context;

import com.fennevia.xms.mpos.reader.basic.BasicReader;
import com.fennevia.xms.mpos.reader.customer.CustomerReader;

public class MposReader extends AbstractMposReader {
	private static MposReader mMposReader = null;
	private CustomerReader mMposCustomer;

	/**
	 * 获取单例
	 */
	public static synchronized MposReader getInstance(Context context) {
		// The synchronized method keeps two threads from each building an instance. Once one
		// exists, later calls return it and ignore their context argument.
		if (null != mMposReader) {
			return mMposReader;
		}
		// If construction fails, the field stays null and null is returned, so the next call tries
		// again.
		try {
			mMposReader = new MposReader(context);
		} catch (Exception e) {
			mMposReader = null;
		}
		return mMposReader;
	}

	private MposReader(Context context) {
		super(context);
	}

	@Override
	protected BasicReader getReaderImpl() {
		// Returns null until createReaderImpl has stored the CustomerReader.
		return mMposCustomer;
	}

	@Override
	protected void createReaderImpl(Context context) {
		mMposCustomer = new CustomerReader(context);
	}
}

package com.fennevia.xms.mpos.reader;

import android.content.Context;

import com.fennevia.xms.mpos.reader.basic.BasicReader;

/**
 * Base of the reader singletons: the subclass creates its BasicReader when constructed.
 */
public abstract class AbstractMposReader {

	protected Context mContext;

	public AbstractMposReader(Context context) {
		mContext = context;
		createReaderImpl(context);
	}

	protected abstract BasicReader getReaderImpl();

	protected abstract void createReaderImpl(Context context);
}

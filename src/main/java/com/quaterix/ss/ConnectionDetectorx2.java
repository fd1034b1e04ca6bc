package com.quaterix.ss;

import android.content.Context;

/** Tells whether server №2 answers, as ConnectionDetectorx does for server №1. */
public class ConnectionDetectorx2 extends ConnectionDetectorx {

	public ConnectionDetectorx2(Context context) {
		super(context);
		// Set after super(), so url holds url1 until this line.
		url = rootf1.url2;
	}
}

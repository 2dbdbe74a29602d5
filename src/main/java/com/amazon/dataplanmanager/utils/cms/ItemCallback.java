/*
 * Answers CMS item callbacks by reporting every verb as not implemented and disconnecting. sync
 * does nothing except disconnect, so no item data is ever returned.
 */
package com.amazon.dataplanmanager.utils.cms;

import android.net.Uri;
import android.util.Log;

import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.Callback;

public class ItemCallback implements Callback {
	private static final String TAG = "DataPlanManager.VodafoneItemCallback";

	public Result execute(CMSServer server, Uri source, Uri library, String id, String verb) {
		final Result method_result;
		Log.d(TAG, "execute()");
		
		try {
			method_result = Result.NotImplemented;
		} finally {
			server.disconnect();
		}

		return method_result;
	}

	public void sync(CMSServer server, Uri source) {
		server.disconnect();
		return;
	}

}

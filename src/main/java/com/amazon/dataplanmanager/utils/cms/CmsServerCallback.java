/*
 * Carries out one CmsServerAction on one item once the CMS API connection is up. onConnect
 * dispatches on the action: a thumbnail update only notifies the server, while add and remove
 * change the item inside an Update. A completed add is recorded under
 * CarouselHelper.ADDED_TO_CMS_KEY. onConnect disconnects the server on every path, and connection
 * failures and disconnects are only logged.
 */
package com.amazon.dataplanmanager.utils.cms;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;
import com.amazon.kindle.cms.api.AppItem;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.Item;
import com.amazon.kindle.cms.api.Update;

public class CmsServerCallback implements CMSApi.ConnectionCallback {
	private static final String TAG = "DataPlanManager.CmsServerCallback";
	private Context mContext;
	private Item item;
	private CmsServerAction action;
	/**
	 * Used only to persist the added-to-CMS flag.
	 */
	private DPMPersistedDataAccessLayer mAccessLayer;
	
	public CmsServerCallback(final Context context, final Item item, final CmsServerAction action){
		mContext = context;
		this.item = item;
		this.action = action;
		mAccessLayer = new DPMPersistedDataAccessLayer(context);
	}

    protected CmsServerAction getAction() {
        return action;
    }
	
	public void onConnect(CMSServer server) {
		Log.d(TAG, "ServerCallback.onConnect");
		try {
			// A thumbnail change needs no Update batch; the server is told by library URI and item
			// id to re-read the thumbnail.
			if(CmsServerAction.UPDATE_THUMBNAIL == action){
				server.notifyThumbnailChange(AppItem.getLibraryUri(), item.getId());
			}
			else{
				// Add and remove are batched in an Update keyed by the package name URI, which is
				// closed after the change, also when the change throws.
				final Update update = server.beginUpdate(Uri.parse(mContext.getPackageName()));
				try {
					if(CmsServerAction.ADD_TO_CAROUSEL == action){
						update.updateItem(item);
						server.addToCarousel(item.getUserId(), AppItem.getLibraryUri(), item.getId(),
								true);
						// Reached only if updateItem and addToCarousel both returned without
						// throwing, so a failed add leaves the flag unchanged.
						mAccessLayer.putBoolean(CarouselHelper.ADDED_TO_CMS_KEY, true);
					}
					else if(CmsServerAction.REMOVE_FROM_CMS == action){
						// Deletes the item record in the batch, then takes its carousel entry off
						// as well.
						update.deleteItem(item.getUserId(), AppItem.getLibraryUri(), item.getId());
						server.removeFromCarousel(item.getUserId(), AppItem.getLibraryUri(), item.getId(),
								true);
					}
				} finally {
					update.close();
				}
			}
		} catch (CommunicationException ce) {
			// A CommunicationException from any step ends the action here; steps after the failing
			// call are skipped.
			Log.e(TAG, String.format("Error performing item update: %s", ce.getMessage()), ce);
		} finally {
			// Releases the connection even when a step throws.
			server.disconnect();
		}
    }
	
	/**
	 * A failed connection is only logged; the action is neither retried nor reported to the
	 * caller.
	 */
	public void onConnectException(Throwable ex) {
		Log.d(TAG, "ServerCallback.onConnectException: " + ex);
    }

    public void onDisconnect() {
    	Log.d(TAG, "ServerCallback.onDisconnect()");
    }
}

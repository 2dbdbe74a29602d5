package com.amazon.dataplanmanager.utils.cms;

/***
 * When the helper executes an action, this enum maps to responsibe actions in the callback.
 */
public enum CmsServerAction {
	/**
	 * Each value selects one branch in CmsServerCallback.onConnect.
	 */
	ADD_TO_CAROUSEL,
	REMOVE_FROM_CMS,
	UPDATE_THUMBNAIL
}

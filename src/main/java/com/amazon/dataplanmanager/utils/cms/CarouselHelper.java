/*
 * Builds one app item that describes this package and asks the content management service to add
 * it to the carousel, remove it, or refresh its thumbnail. Each public entry point builds the item
 * through getDpmAppItem, which picks thumbnail images by carrier. executeActionForItem then
 * connects through CMSApi and hands the item and action to a CmsServerCallback, which does the
 * work once connected. Building an item has a side effect: ImageWriter writes image files into a
 * cache folder on external storage.
 */
package com.amazon.dataplanmanager.utils.cms;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.utils.DPMTelephonyManager;
import com.amazon.kindle.cms.api.AppItem;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.Item;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.Progress;
import com.amazon.kindle.cms.api.SortableName;
import com.amazon.kindle.cms.api.Thumbnail;

import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

public class CarouselHelper {
	private static final String TAG = "DataPlanManager.CarouselHelper";
	private final Context mContext;
	/**
	 * Resolved once, when the class loads. Large and small icons share this folder, and the fixed
	 * files named by the two prefixes below are overwritten each time a thumbnail is built.
	 */
	private static final String IMAGE_FOLDER = Environment.getExternalStorageDirectory() + "/.imagecache/com.amazon.dataplanmanager/";
	/**
	 * CmsServerCallback sets this to true after the add-to-carousel steps finish without a
	 * CommunicationException.
	 */
	public static final String ADDED_TO_CMS_KEY = "dpm_added_to_cms_key";
    /**
     * Becomes the fixed file name cms_large_icon.png, so the thumbnail path stays the same
     * whichever carrier image is copied onto it.
     */
    private static final String CMS_LARGE_ICON_FILENAME_PREFIX = "cms_large_icon";
    private static final String CMS_SMALL_ICON_FILENAME_PREFIX = "cms_small_icon";
    
	public CarouselHelper(final Context context){
		mContext = context;
	}
	
	/**
	 * The carrier comes from the SIM operator's MCC+MNC string and only decides which thumbnail
	 * images the item gets.
	 */
	public void updateCarousel(){
		final DPMTelephonyManager telephoneManager = new DPMTelephonyManager(mContext);
		final String mccmnc = telephoneManager.getSimOperator();
		final Carrier carrier = Carrier.getCarrierByMccMnc(mccmnc);
		addIcon(getDpmAppItem(carrier));
	}
	
	public void removeFromCms(){
		// Carrier.UNKNOWN only selects the generic images. The removal path in the callback reads
		// just the item's user id and id, but building the item still writes the generic image
		// files.
		final Item item = getDpmAppItem(Carrier.UNKNOWN);
		removeIcon(item);
	}
	
	protected void addIcon(Item item)
	{
		Log.d(TAG, "Adding carousel icon");
        executeActionForItem(CmsServerAction.ADD_TO_CAROUSEL, item);
	}

    protected void removeIcon(Item item) {
    	Log.d(TAG, "Removing carousel icon");
        executeActionForItem(CmsServerAction.REMOVE_FROM_CMS, item);
    }
    
    /**
     * The chosen carrier's images are copied onto the same fixed file names before the callback
     * tells the server that the item's thumbnail changed.
     */
    public void updateThumbnailTo(final Carrier carrier){
    	Log.d(TAG, "Updating thumbnail");
    	final Item item = getDpmAppItem(carrier);
        executeActionForItem(CmsServerAction.UPDATE_THUMBNAIL, item);
    }
    
    /**
     * The action runs later, in the callback's onConnect. A CommunicationException from connect is
     * only logged, so callers get no failure signal.
     */
    private void executeActionForItem(CmsServerAction action, Item item) {
        final CMSApi cmsApi = CMSApi.instance(mContext);
        try {
            cmsApi.connect(new CmsServerCallback(mContext, item, action));
        } catch (CommunicationException ex) {
            Log.e(TAG, String.format("Error performi" +
                    "gn action %s:%s", action.name(), ex.getMessage()), ex);
        }
    }
    
    private Item getDpmAppItem(Carrier carrier)
    {	
    	Log.d(TAG, "Creating AppItem");
        // For example "cms:com.amazon.dataplanmanager". The id does not depend on the carrier, so
        // add, remove and update all address the same entry.
        final String id = String.format("cms:%s", mContext.getPackageName());
        final ItemLocation location = ItemLocation.LOCAL_ONLY;
        final AppItem.Kind kind = AppItem.Kind.Regular;
        final Progress downloadProgress = Progress.fromPercentage(100);
        final SortableName title = getSortableName();
        final String pkg = mContext.getPackageName();
        final EnumSet<AppItem.Flag> flags = EnumSet.of(AppItem.Flag.Preloaded);
        final Thumbnail thumbnail = getThumbnail(carrier);
        // The callback passes this user id to addToCarousel, deleteItem and removeFromCarousel.
        final String userId = "-";
        // Set to the current time each time an item is built.
        final Date userLastAccessDate = new Date();

        final AppItem appItem = new AppItem(id, location, kind, downloadProgress, title, pkg, flags, thumbnail, userId, userLastAccessDate);
        return appItem;
    }
    
    private SortableName getSortableName()
    {
        final String name = mContext.getString(R.string.cms_name);
        // The sort key is the display name upper-cased in the default locale; a name "Data" sorts
        // as "DATA". The author field is null.
        final String sortName = name.toUpperCase(Locale.getDefault());
        final String sortAuthor = null;
        final SortableName sortableName = new SortableName(name, sortName, sortAuthor);
        return sortableName;      
    }
    
    /**
     * The three Vodafone carriers share one image pair, AT&T and Verizon each have their own, and
     * any other carrier gets the generic pair. Each branch caches the 562 and 198 drawables under
     * per-carrier names and then copies them onto the fixed large and small names. The third
     * Thumbnail argument is always null.
     */
    private Thumbnail getThumbnail(Carrier carrier)
    {	
    	if (carrier == Carrier.VODAFONE_GROUP || carrier == Carrier.VODAFONE_DE || carrier == Carrier.VODAFONE_UK){
	    	final String largeFilePath = ImageWriter.filePathForDrawable(mContext, R.drawable.vodafone_562, IMAGE_FOLDER, CMS_LARGE_ICON_FILENAME_PREFIX, "vodafone_large");
	        final String smallFilePath = ImageWriter.filePathForDrawable(mContext, R.drawable.vodafone_198, IMAGE_FOLDER, CMS_SMALL_ICON_FILENAME_PREFIX, "vodafone_small");
	        return new Thumbnail(largeFilePath, smallFilePath, null);
	    }
	    else if (carrier == Carrier.ATT){
	        final String largeFilePath = ImageWriter.filePathForDrawable(mContext, R.drawable.att_562, IMAGE_FOLDER, CMS_LARGE_ICON_FILENAME_PREFIX, "att_large");
	        final  String smallFilePath = ImageWriter.filePathForDrawable(mContext, R.drawable.att_198, IMAGE_FOLDER, CMS_SMALL_ICON_FILENAME_PREFIX, "att_small");
	        return new Thumbnail(largeFilePath, smallFilePath, null);
	    }
	    else if (carrier == Carrier.VERIZON){
	        final String largeFilePath = ImageWriter.filePathForDrawable(mContext, R.drawable.verizon_562, IMAGE_FOLDER, CMS_LARGE_ICON_FILENAME_PREFIX, "verizon_large");
	        final  String smallFilePath = ImageWriter.filePathForDrawable(mContext, R.drawable.verizon_198, IMAGE_FOLDER, CMS_SMALL_ICON_FILENAME_PREFIX, "verizon_small");
	        return new Thumbnail(largeFilePath, smallFilePath, null);
	    }
	    else{
        	final String largeFilePath = ImageWriter.filePathForDrawable(mContext, R.drawable.generic_562, IMAGE_FOLDER, CMS_LARGE_ICON_FILENAME_PREFIX, "dpm_generic_large");
            final String smallFilePath = ImageWriter.filePathForDrawable(mContext, R.drawable.generic_198, IMAGE_FOLDER, CMS_SMALL_ICON_FILENAME_PREFIX, "dpm_generic_small");
            return new Thumbnail(largeFilePath, smallFilePath, null);
	    }
    }

}

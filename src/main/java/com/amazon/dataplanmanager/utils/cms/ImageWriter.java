package com.amazon.dataplanmanager.utils.cms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Turns drawables into PNG files and gives out copies under fixed names.
 */
public class ImageWriter {
	private static final String TAG = "DataPlanManager.ImageWriter";
	
	/**
     * Returns the absolute path of an image file for a drawable. If the drawable has not been written to the
     * destination folder yet, it is written there first; it is then copied to the destination image file.
     *
     * @param context
     *          The context that requested the drawable.
     * @param drawableId
     *      The id of the drawable.
     * @param destinationFileDir
     *      The destination folder of the drawable.
     * @param destinationFilenamePrefix
     *      The prefix for the new image to store into the destination folder.
     * @param drawableOutputFileNamePrefix
     *      The filename prefix for the drawable in case it hasn't been written this will dictate the name.
     * @return The expected filename of the image
     */
	public static String filePathForDrawable(Context context, final int drawableId, final String destinationFileDir,
             final String destinationFilenamePrefix, final String drawableOutputFileNamePrefix) {
		Log.d(TAG, String.format("drawable=%d, fileDir=%s, destinationFilenamePrefix=%s", drawableId, destinationFileDir, drawableOutputFileNamePrefix));
		// For "att_large" the cached file is "att_large.png". It is decoded and written only when
		// it is absent, so later calls reuse it.
		final String fileName = drawableOutputFileNamePrefix + ".png";
		final File sourceFile = new File(destinationFileDir, fileName);

		if (!sourceFile.exists()) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
				writeImageToFile(context, sourceFile, bitmap);
			} finally {
				if (bitmap != null) {
					// Frees the pixel memory right after writing. Being in finally, it also runs
					// when the write throws.
					bitmap.recycle();
				}
			}
		}

		// For "cms_large_icon" the result is "cms_large_icon.png", overwritten with the chosen
		// image on each call. If the copy fails, the drawable's own file is returned instead.
		return updateDestinationFile(destinationFileDir, destinationFilenamePrefix, sourceFile).toString();
	}

	/**
	 * Returns true only when the temp file was renamed onto destinationFile. A null bitmap returns
	 * false without touching the disk.
	 */
	public static boolean writeImageToFile(final Context context, final File destinationFile, final Bitmap bitmap) {
		if (bitmap == null) {
			Log.d(TAG, "Null bitmap passed when updating page image: {} " + destinationFile.toString());
			return false;
		}

		File tmpFile = null;
		boolean isWriteComplete = false;

		try {
			destinationFile.getParentFile().mkdirs();

			// Written to a temp file in the same folder and then renamed, so destinationFile never
			// holds a partly written PNG.
			tmpFile = File.createTempFile(destinationFile.getName(), null, destinationFile.getParentFile());
			// Readable by all users, not only the owner.
			tmpFile.setReadable(true, false);

			FileOutputStream out = new FileOutputStream(tmpFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, out);
			out.close();

			isWriteComplete = tmpFile.renameTo(destinationFile);
		} catch (IOException e) {
			Log.e(TAG, "Error writing image data.\n{}", e);
			Log.e(TAG, "Error writing image data to " + destinationFile.toString(), e);
			return false;
		} finally {
			// The temp file is removed whenever the rename did not happen, including after an
			// exception.
			if (!isWriteComplete && tmpFile != null) {
				if (!tmpFile.delete()) {
					Log.w(TAG, "Unable to delete " + tmpFile);
				}
			}
		}
		return isWriteComplete;
	}

	/**
	 * Copies through a temp file and renames it onto the fixed name. On an IOException or a failed
	 * rename the temp file is deleted and sourceFile is returned, never a stale file of the fixed
	 * name.
	 */
	private static File updateDestinationFile(final String destinationFileDir, final String destinationFilenamePrefix,
			final File sourceFile) {
		final String destinationFilename = destinationFilenamePrefix + ".png";
		final File destinationFile = new File(destinationFileDir, destinationFilename);
		File tmpFile = null;
		try {
			tmpFile = File.createTempFile(destinationFile.getName(), null, destinationFile.getParentFile());
			FileUtils.copyFile(sourceFile, tmpFile);
			if (!tmpFile.renameTo(destinationFile)) {
				throw new IOException("Unable to rename " + tmpFile);
			}
		} catch (IOException e) {
			if (tmpFile != null) {
				tmpFile.delete();
			}
			return sourceFile;
		}
		return destinationFile;
	}
}

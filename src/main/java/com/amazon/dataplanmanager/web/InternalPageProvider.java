/*
 * Builds the HTML of the no-connectivity fail page from a template asset and a CSS asset, filling
 * the template with MessageFormat and localized strings. An asset that cannot be read is logged
 * and treated as an empty string, so a missing asset leaves its part of the page empty rather than
 * raising an IOException.
 */
package com.amazon.dataplanmanager.web;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.amazon.dataplanmanager.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.NumericEntityEscaper;

public class InternalPageProvider {
    private final static String TAG = "DataPlanManager.InternalPageProvider";
    private static final String CSS_FILE_NAME = "common.css";

    /**
     * Placeholders are filled by index: {0} gets the raw CSS, {1} to {3} the escaped h1, h3 and h4
     * strings in that order.
     */
    public static String getFailPageContent(Context context) throws IOException {
        String emptyFailPageContents = getAssetFileContents(context, "empty_noconnectivity.jsp");
        String css = getAssetFileContents(context, CSS_FILE_NAME);
        return localizeFailPageContent(context, emptyFailPageContents, css);
    }

    private static String localizeFailPageContent(Context context, String emptyFailPageContents, String css) {
        // Escape XML and write non-ASCII characters as numeric entities
        CharSequenceTranslator translator = StringEscapeUtils.ESCAPE_XML.with(
                NumericEntityEscaper.between(0x7f, Integer.MAX_VALUE)
        );
        // MessageFormat treats apostrophes and braces in the template as syntax, so literal ones
        // there must be quoted. The strings are escaped, for example "é" becomes "&#233;" and "<"
        // becomes "&lt;", but the CSS is inserted unchanged.
        return MessageFormat.format(emptyFailPageContents, css,
                translator.translate(context.getString(R.string.no_connectivity_h1)),
                translator.translate(context.getString(R.string.no_connectivity_h3)),
                translator.translate(context.getString(R.string.no_connectivity_h4)));
    }

    /**
     * try-with-resources closes the stream even when reading fails; IOUtils.toString here decodes
     * with the platform default charset. Any IOException, including a missing file, yields an
     * empty string.
     */
    private static String getAssetFileContents(Context context, String assetFileName) {
        Resources resources = context.getResources();
        AssetManager assetManager = resources.getAssets();
        String assetFileContents;
        try (InputStream asset = assetManager.open(assetFileName)) {
            assetFileContents = IOUtils.toString(asset);
        } catch (IOException e) {
            Log.e(TAG, String.format("Error opening no connection page. Error: %s", e.getMessage()));
            assetFileContents = "";
        }
        return assetFileContents;
    }
}

/*
 * Turns a server HTTP reply into a VodafoneGroupTransformationRecord and moves lists of records to
 * and from JSON. The reply's status code is read, the whole body is pulled into a string, parsed
 * as HTML with jsoup, and the value attributes of the input fields carrying the major code, minor
 * code and message are taken. A missing response, status line or body, or a failure while reading
 * the body, becomes a VodafoneGroupTransformationRecordParseException. The JSON conversions share
 * one Gson instance and one list type built once in the static block.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * A parser to convert an HttpResponse or JSON to VodafoneGroupTransformationRecord.
 */
public class VodafoneGroupTransformationRecordParser {
    /**
     * Each selector matches input elements whose name attribute contains the given text anywhere,
     * so names with extra prefixes or suffixes also match.
     */
    private static final String MINOR_CODE_FILTER = "input[name*=sobe-error-minor]";
    private static final String MAJOR_CODE_FILTER = "input[name*=sobe-error-major]";
    private static final String MESSAGE_FILTER = "input[name*=sobe-message]";
    private static final String ERROR_MESSAGE = "Cannot get content from response.";
    private static final String TAG = "DataPlanManager."
            + VodafoneGroupTransformationRecordParser.class.getSimpleName();
    private static final Gson GSON;
    private static final Type JSON_TYPE;

    static {
        GSON = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build record objects rather than untyped maps.
        JSON_TYPE = new TypeToken<List<VodafoneGroupTransformationRecord>>() {}.getType();
    }

    public static VodafoneGroupTransformationRecord
            toRecord(HttpResponse response,
                     long recordCreationTime)
    throws VodafoneGroupTransformationRecordParseException {
        // The status line is checked here because the status code is read before the body.
        if (response == null || response.getStatusLine() == null) {
            throw new VodafoneGroupTransformationRecordParseException(
                                                                              "HttpResponse is null.");
        }
        int httpResponseCode = response.getStatusLine().getStatusCode();
        String majorReturnCode;
        String minorReturnCode;
        String returnMessage;
        String responseContent;
        if (response.getEntity() == null) {
            throw new VodafoneGroupTransformationRecordParseException(
                                                                              ERROR_MESSAGE);
        }
        try {
            // The body is read fully into memory; an IllegalStateException from getContent and an
            // IOException while reading are both wrapped with the same message and kept as the
            // cause.
            InputStream is = response.getEntity().getContent();
            responseContent =
                IOUtils.toString(is);
            Log.v(TAG, String.format("Response is %s", responseContent));

        } catch (IllegalStateException e) {
            throw new VodafoneGroupTransformationRecordParseException(
                                                                              ERROR_MESSAGE,
                                                                              e);
        } catch (IOException e) {
            throw new VodafoneGroupTransformationRecordParseException(
                                                                              ERROR_MESSAGE,
                                                                              e);
        }

        Document doc = Jsoup.parse(responseContent);
        if (doc == null) {
            throw new VodafoneGroupTransformationRecordParseException(
                                                                              ERROR_MESSAGE);
        }

        // Any of the three values can come back null when its input is absent or repeated, so a
        // record may hold null codes while still carrying the HTTP status.
        majorReturnCode = getElementValueFromDoc(doc, MAJOR_CODE_FILTER);
        minorReturnCode = getElementValueFromDoc(doc, MINOR_CODE_FILTER);
        returnMessage = getElementValueFromDoc(doc, MESSAGE_FILTER);

        return new VodafoneGroupTransformationRecord(httpResponseCode, majorReturnCode,
                                                     minorReturnCode, returnMessage,
                                                     recordCreationTime);

    }

    private static String getElementValueFromDoc(Document doc, String filter) {
        Elements errors = doc.select(filter);
        // Zero or several matches give null rather than picking one; exactly one match returns its
        // value attribute, which jsoup returns as an empty string when the attribute is missing.
        if (errors.size() != 1) {
            return null;
        } else {
            return errors.get(0).attr("value");
        }
    }

    public static List<VodafoneGroupTransformationRecord>
            fromJsonToRecordList(final String json) {
        // Expects a JSON array like the one toJson writes; fields are matched by name, recordTime
        // included.
        return GSON.fromJson(json, JSON_TYPE);
    }

    public static String toJson(final List<VodafoneGroupTransformationRecord> recordList) {
        return GSON.toJson(recordList);
    }

}

/*
 * Turns a semicolon-separated carrier SMS into readable text. The body is split into named fields,
 * the first field picks an AttNotificationType, and that type's string resource is filled in with
 * the field values. Texts whose type is not recognised are returned as received.
 */
package com.amazon.dataplanmanager.smsmessaging;

import android.content.Context;

import com.amazon.dataplanmanager.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;

public class AttNotificationTranslator {
	
	private final static String SPLIT_REGEX = ";";
	
	private final static String TYPE_CODE = "typeCode";
	private final static String ACCOUNT_LOGIN = "accountLogin";
	private final static String MDN = "mobileDeviceNumber";
	private final static String AMOUNT_CHARGED = "amountCharged";
	private final static String PLAN_NAME = "planName";
	private final static String ACTIVATION_DATE = "activationDate";
	private final static String PERCENTAGE_TIME = "percentageTime";
	private final static String PERCENTAGE_DATA_USAGE = "percentageDataUsage";
	
	public static String translateSms(Context context, String txt) {
		Map<String, String> fields = getMessageFields(txt);
		AttNotificationType notificationType = AttNotificationType.getNotificationTypeByCode(fields.get(TYPE_CODE));
		
		// Defaults to the raw text, which is what comes back for UNKNOWN. TYPE_CODE is always set
		// by getMessageFields, so the code lookup never receives null.
		String message = txt;
		if (notificationType != AttNotificationType.UNKNOWN) {
			// A domestic data threshold with no activation date swaps in a template written for
			// that case. For example, DATADM;login;mdn;;plan;;;80 has a blank sixth field and
			// takes this branch.
			if (notificationType == AttNotificationType.DATA_THRESHOLD_DOMESTIC && StringUtils.isBlank(fields.get(ACTIVATION_DATE))) {
				// StrSubstitutor replaces each ${key} in the template with the field stored under
				// that key; keys absent from the map stay as written.
				StrSubstitutor sub = new StrSubstitutor(fields);
				message = sub.replace(context.getString(R.string.att_data_threshold_domestic_no_activation_date));
			} else {
				StrSubstitutor sub = new StrSubstitutor(fields);

				message = sub.replace(context.getString(notificationType.messageResourceId));
			}
		}
		return message;
	}

	/**
	 * Fields are positional, in the order of the puts below; trailing empty fields are kept. A text
	 * of fewer than eight fields gets the UNKNOWN type code, so translateSms returns it unchanged.
	 */
	private static Map<String, String> getMessageFields(String txt) {
		final String[] split = txt.split(SPLIT_REGEX, -1);
		Map<String, String> fields = new HashMap<String, String>();
		if (split.length < 8) {
			fields.put(TYPE_CODE, AttNotificationType.UNKNOWN.typeCode);
			return fields;
		}
		
		// Fields after the eighth are dropped.
		fields.put(TYPE_CODE, split[0]);
		fields.put(ACCOUNT_LOGIN, split[1]);
		fields.put(MDN, split[2]);
		fields.put(AMOUNT_CHARGED, split[3]);
		fields.put(PLAN_NAME, split[4]);
		fields.put(ACTIVATION_DATE, split[5]);
		fields.put(PERCENTAGE_TIME, split[6]);
		fields.put(PERCENTAGE_DATA_USAGE, split[7]);
		return fields;
	}
	
}

/*
 * Maps the type code at the front of a carrier SMS to the string resource that renders it. Both
 * time-threshold types share one resource, and UNKNOWN's -1 is never read by the translator.
 */
package com.amazon.dataplanmanager.smsmessaging;

import com.amazon.dataplanmanager.R;

public enum AttNotificationType {
	PURCHASE_DOMESTIC("ACTDOM", R.string.att_purchase_domestic), 
	PURCHASE_INTERNATION("ACTINT", R.string.att_purchase_international),
	TIME_THRESHOLD_DOMESTIC("TIMEDM", R.string.att_time_threshold), 
	TIME_THRESHOLD_INTERNATIONAL("TIMEIN", R.string.att_time_threshold),
	DATA_THRESHOLD_DOMESTIC("DATADM", R.string.att_data_threshold_domestic), 
	DATA_THRESHOLD_INTERNATION("DATAIN", R.string.att_data_threshold_international),
	UNKNOWN("UNKOWN", -1);
	
	public String typeCode;
	public int messageResourceId;
	
	AttNotificationType(String typeCode, int messageResourceId) {
		this.typeCode = typeCode;
		this.messageResourceId = messageResourceId;
	}

	/**
	 * Linear scan in declaration order; a code matching no constant yields UNKNOWN.
	 */
	public static AttNotificationType getNotificationTypeByCode(String code) {
		for (AttNotificationType s : values()) {
			if (code.equals(s.typeCode)) {
				return s;
			}
		}

		return UNKNOWN;
	}
}

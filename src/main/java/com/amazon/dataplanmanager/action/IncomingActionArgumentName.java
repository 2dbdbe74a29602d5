package com.amazon.dataplanmanager.action;

/**
 * A class containing possible keys that can be sent by the getNextAction
 * webservice.
 */
public class IncomingActionArgumentName {
	// Used for Vodafone Group sim transformation
	public static final String VODAFONE_GROUP_SIM_TRANSFORMATION_RETURN_URL = "returnUrl";
	/**
	 * Several actions share the key "returnUrl". That is fine because each request carries exactly
	 * one action.
	 */
	public static final String VODAFONE_GROUP_SIM_TRANSFORMATION_LOCAL_SIM_ICCID = "localSimIccid";
	public static final String VODAFONE_GROUP_SIM_TRANSFORMATION_LOCAL_SIM_MCC = "localSimMcc";
	public static final String VODAFONE_GROUP_SIM_TRANSFORMATION_LOCAL_SIM_MNC = "localSimMnc";

	// Used for Vodafone Group sim eligibility check
	public static final String VODAFONE_GROUP_SIM_ELIGIBILITY_RETURN_URL = "returnUrl";

	// Used to report wan connectivity results
	public static final String VERIFY_WAN_CONNECTIVITY_RETURN_URL = "returnUrl";

	// Used to request a poll later with waitTimeInSeconds seconds.
	public static final String POLL_ONCE_WAIT_TIME_IN_SECONDS = "waitTimeInSeconds";

	// Used to send a notification to the customer
	public static final String NOTIFY_TITLE = "title";
	/**
	 * Every key an action lists in IncomingActionType must be present as a string in the JSON, or
	 * the whole request is rejected.
	 */
	public static final String NOTIFY_MESSAGE = "message";
	public static final String NOTIFY_CARRIER = "carrier";
	public static final String NOTIFY_RETURN_URL = "returnUrl";
	public static final String NOTIFY_ID = "notificationName";
}

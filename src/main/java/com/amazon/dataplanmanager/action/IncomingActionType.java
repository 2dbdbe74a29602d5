/*
 * Maps the "function" string of an incoming action to a constant, and gives each constant the
 * argument names it needs. IncomingActionRequest looks up each of these names and rejects the
 * request if any is missing. An unmatched function string becomes NOOP.
 */
package com.amazon.dataplanmanager.action;

public enum IncomingActionType
{
	NOOP("noOp")
	{
		@Override
		public String[] getArgumentNames()
		{
			// An empty list means a no-op request is accepted with no arguments checked.
			String [] argNames = {};
			return argNames;
		}
	},
	POLL_ONCE("pollOnce")
	{
		@Override
		public String[] getArgumentNames()
		{
			// Because each listed name is required, a request without waitTimeInSeconds is
			// rejected, so the processor's default wait applies only when the value fails to
			// parse.
			String [] argNames = { IncomingActionArgumentName.POLL_ONCE_WAIT_TIME_IN_SECONDS };
			return argNames;
		}
	},
	NOTIFY("notify")
	{
		@Override
		public String[] getArgumentNames()
		{
			// All five names must be present, but a blank value still passes, and the processor
			// then skips the notification and only reports.
			String [] argNames = { IncomingActionArgumentName.NOTIFY_TITLE,
								   IncomingActionArgumentName.NOTIFY_MESSAGE,
								   IncomingActionArgumentName.NOTIFY_CARRIER,
								   IncomingActionArgumentName.NOTIFY_RETURN_URL,
								   IncomingActionArgumentName.NOTIFY_ID};
			return argNames;
		}
	},
	VODAFONE_GROUP_SIM_TRANSFORM("vodafoneGroupSimTransform")
	{
		@Override
		public String[] getArgumentNames()
		{
			String [] argNames = { IncomingActionArgumentName.VODAFONE_GROUP_SIM_TRANSFORMATION_RETURN_URL,
									IncomingActionArgumentName.VODAFONE_GROUP_SIM_TRANSFORMATION_LOCAL_SIM_ICCID,
									IncomingActionArgumentName.VODAFONE_GROUP_SIM_TRANSFORMATION_LOCAL_SIM_MCC,
									IncomingActionArgumentName.VODAFONE_GROUP_SIM_TRANSFORMATION_LOCAL_SIM_MNC};
			return argNames;
		}
	},
	VODAFONE_GROUP_SIM_ELIGIBILITY("vodafoneGroupSimEligibility")
	{
		@Override
		public String[] getArgumentNames()
		{
			String [] argNames = { IncomingActionArgumentName.VODAFONE_GROUP_SIM_ELIGIBILITY_RETURN_URL};
			return argNames;
		}
	},
	VERIFY_WAN_CONNECTIVITY("verifyWanConnectivity")
	{
		@Override
		public String[] getArgumentNames()
		{
			String [] argNames = { IncomingActionArgumentName.VERIFY_WAN_CONNECTIVITY_RETURN_URL };
			return argNames;
		}
	};

	int numArgs;
	/**
	 * Matched against the function field with case-sensitive equals.
	 */
	String actionString;

	IncomingActionType(final String actionString)
	{
		this.actionString = actionString;
	}
	/**
	 * Each call builds a new array, so a caller changing it does not affect other lookups.
	 */
	public abstract String[] getArgumentNames();
}

package com.amazon.dataplanmanager.action;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * This is the parsed form of one getNextAction response: the action type plus its string
 * arguments.
 */
public class IncomingActionRequest {
	private static final String FUNCTION = "function";
	private IncomingActionType actionType;
	private Map<String, String> args;

	@SuppressWarnings("unused")
	private IncomingActionRequest() {
	}

	@SuppressWarnings("unchecked")
	public IncomingActionRequest(final String jsonString) throws InvalidActionRequestException {

		JSONObject actionJson = null;
		// To check if passed string is proper JSON format
		try {
			// json-simple returns null for the literal JSON null. The null check below rejects
			// that case.
			actionJson = (JSONObject) new JSONParser().parse(jsonString);
		} catch (ParseException e) {
			throw new InvalidActionRequestException("Exception while parsing string.", e);
		}
		// The JSON string is parsed successfully now check if its has
		// function argument
		checkNotNull("Json Object", actionJson);
		final String actionTypeString = (String) actionJson.get(FUNCTION);
		checkNotNull(FUNCTION, actionJson.get(FUNCTION));

		actionType = null;
		// Function names are unique, so at most one constant matches. The match is exact and
		// case-sensitive.
		for (final IncomingActionType currentActionType : IncomingActionType.values()) {
			if (currentActionType.actionString.equals(actionTypeString)) {
				actionType = currentActionType;
			}
		}
		// the function is valid if its matches real function if its not
		// matches its no-op function
		if (actionType == null) {
			// An unrecognised function name is treated as a no-op rather than an error.
			actionType = IncomingActionType.NOOP;
		}

		args = new HashMap<String, String>();
		// Each argument the type lists must be present. One missing argument rejects the whole
		// request. Extra keys in the JSON are ignored.
		for (final String argumentName : actionType.getArgumentNames()) {
			final String argumentValue = (String) actionJson.get(argumentName);
			checkNotNull(argumentName, argumentValue);
			args.put(argumentName, argumentValue);
		}
	}

	private void checkNotNull(final String objectName, final Object obj) throws InvalidActionRequestException {
		if (obj == null) {
			throw new InvalidActionRequestException(objectName + " is null");
		}
	}

	public IncomingActionType getActionType() {
		return actionType;
	}

	public Map<String, String> getArgs() {
		return args;
	}
}

/*
 * Checked exception for an action string that fails to parse or lacks a required field, optionally
 * keeping the parse cause.
 */
package com.amazon.dataplanmanager.action;

import org.json.simple.parser.ParseException;

public class InvalidActionRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidActionRequestException(String message) {
		super(message);
	}
	public InvalidActionRequestException(String message,ParseException e) {
		super(message, e);
	}
}

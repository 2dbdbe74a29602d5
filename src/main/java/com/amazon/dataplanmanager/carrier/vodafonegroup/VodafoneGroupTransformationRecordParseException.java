package com.amazon.dataplanmanager.carrier.vodafonegroup;

/**
 * The exception for not being able to parse a VodafoneGroupTransformationRecord from an HTTP response.
 */
public class VodafoneGroupTransformationRecordParseException extends Exception {

    /**
     * Keep this value fixed so serialized instances stay readable across builds of this class.
     */
    private static final long serialVersionUID = -7291801469355091981L;

    public VodafoneGroupTransformationRecordParseException(final String message) {
        super(message);
    }

    /**
     * Keeps the underlying read failure as the cause.
     */
    public VodafoneGroupTransformationRecordParseException(final String message,
                                                    final Exception inner) {
        super(message, inner);
    }
}

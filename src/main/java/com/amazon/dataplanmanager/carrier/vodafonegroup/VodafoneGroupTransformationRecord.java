/*
 * Holds one parsed server reply: the HTTP status, the major and minor return codes, the message
 * and the time the record was made. The parser fills it from an HTTP response through the full
 * constructor, and Gson rebuilds lists of it from JSON through the empty constructor. Equality and
 * hashing use the status and the three strings but ignore the record time, so two replies with the
 * same outcome taken at different times compare equal.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

/**
 * An object representing the HttpResponse.
 */
public class VodafoneGroupTransformationRecord {
    private int httpResponseCode;
    private String majorReturnCode;
    private String minorReturnCode;
    private String returnMessage;
    /**
     * Supplied by the caller of the parser, not read from the response; toString prints it but
     * equals and hashCode leave it out.
     */
    private long recordTime;

    /**
     * Gson can create the object here and then set each field directly by reflection.
     */
    public VodafoneGroupTransformationRecord() {
        //Required empty constructor for parser
    }

    public VodafoneGroupTransformationRecord(int httpResponseCode, String majorReturnCode,
                                             String minorReturnCode, String returnMessage,
                                             long recordTime) {
        this.httpResponseCode = httpResponseCode;
        this.majorReturnCode = majorReturnCode;
        this.minorReturnCode = minorReturnCode;
        this.returnMessage = returnMessage;
        this.recordTime = recordTime;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    public String getMajorReturnCode() {
        return majorReturnCode;
    }

    public void setMajorReturnCode(String majorReturnCode) {
        this.majorReturnCode = majorReturnCode;
    }

    public String getMinorReturnCode() {
        return minorReturnCode;
    }

    public void setMinorReturnCode(String minorReturnCode) {
        this.minorReturnCode = minorReturnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Starts at 1 and multiplies by 31 before adding each part, with a null string counting as
        // 0; for status 200 and all strings null: 31+200=231, then 7161, 221991, 6881721.
        result = prime * result + httpResponseCode;
        result = prime * result + ((majorReturnCode == null) ? 0 : majorReturnCode.hashCode());
        result = prime * result + ((minorReturnCode == null) ? 0 : minorReturnCode.hashCode());
        result = prime * result + ((returnMessage == null) ? 0 : returnMessage.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes rejects subclasses, which keeps equality symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        VodafoneGroupTransformationRecord other = (VodafoneGroupTransformationRecord) obj;
        if (httpResponseCode != other.httpResponseCode) {
            return false;
        }
        // Each string is compared null-safely: two nulls are equal, while a null against a
        // non-null is not.
        if (majorReturnCode == null) {
            if (other.majorReturnCode != null) {
                return false;
            }
        } else if (!majorReturnCode.equals(other.majorReturnCode)) {
            return false;
        }
        if (minorReturnCode == null) {
            if (other.minorReturnCode != null) {
                return false;
            }
        } else if (!minorReturnCode.equals(other.minorReturnCode)) {
            return false;
        }
        if (returnMessage == null) {
            if (other.returnMessage != null) {
                return false;
            }
        } else if (!returnMessage.equals(other.returnMessage)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return String
            .format("VodafoneGroupTransformationRecord [httpResponseCode=%d, majorReturnCode=%s, minorReturnCode=%s, returnMessage=%s, recordTime=%d]",
                    httpResponseCode, majorReturnCode, minorReturnCode, returnMessage, recordTime);
    }
}

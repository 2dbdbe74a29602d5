/*
 * Holds the outcome, reason and time of one eligibility attempt as a plain bean; each getter and
 * setter only reads or writes its one field.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

/**
 * One eligibility attempt. Gson writes the fields by name into the records header.
 */
public class VodafoneGroupEligibilityRecord {
    private boolean success;
    /**
     * Stays null until setReason is called.
     */
    private String reason;
    private long recordTime;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
}

/*
 * Maps the major and minor return codes from a server reply to a fixed outcome that also tells the
 * caller whether to retry and how long to wait. Codes and wait times for the known outcomes come
 * from VodafoneGroupTransormationResponseConstants, while UNKNOWN uses "-1" for both codes and
 * serves as the fallback for any pair that matches nothing.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

/**
 * An enum class representing various possible response codes returned by
 * the Vodafone SOBE server.
 */
public enum VodafoneGroupTransformationResponse {

    SUCCESS (
              VodafoneGroupTransormationResponseConstants.SUCCESS_MAJOR_CODE.getValue(),
              VodafoneGroupTransormationResponseConstants.SUCCESS_MINOR_CODE.getValue(),
              false,
              true,
              VodafoneGroupTransormationResponseConstants.SUCCESS_RETRY_WAIT_TIME.getValue()
            ),
    /**
     * Only this entry and ACTIVATION_TRIED_TOO_SOON set shouldRetry, and only SUCCESS sets
     * isSuccess; the final-failure and not-home-country entries carry no retry and a zero wait.
     */
    ACTIVATION_FAILURE_NON_FINAL (
              VodafoneGroupTransormationResponseConstants.ACTIVATION_FAILURE_NON_FINAL_MAJOR_CODE.getValue(),
              VodafoneGroupTransormationResponseConstants.ACTIVATION_FAILURE_NON_FINAL_MINOR_CODE.getValue(),
              true,
              false,
              VodafoneGroupTransormationResponseConstants.ACTIVATION_FAILURE_NON_FINAL_RETRY_WAIT_TIME.getValue()
            ),
    ACTIVATION_FAILURE_FINAL (
              VodafoneGroupTransormationResponseConstants.ACTIVATION_FAILURE_FINAL_MAJOR_CODE.getValue(),
              VodafoneGroupTransormationResponseConstants.ACTIVATION_FAILURE_FINAL_MINOR_CODE.getValue(),
              false,
              false,
              0
            ),
    NOT_HOME_COUNTRY_ERROR (
              VodafoneGroupTransormationResponseConstants.NOT_HOME_COUNTRY_ERROR_MAJOR_CODE.getValue(),
              VodafoneGroupTransormationResponseConstants.NOT_HOME_COUNTRY_ERROR_MINOR_CODE.getValue(),
              false,
              false,
              0
            ),
    ACTIVATION_TRIED_TOO_SOON (
              VodafoneGroupTransormationResponseConstants.ACTIVATION_TRIED_TOO_SOON_MAJOR_CODE.getValue(),
              VodafoneGroupTransormationResponseConstants.ACTIVATION_TRIED_TOO_SOON_MINOR_CODE.getValue(),
              true,
              false,
              VodafoneGroupTransormationResponseConstants.ACTIVATION_TRIED_TOO_SOON_RETRY_WAIT_TIME.getValue()
            ),
    UNKNOWN (
              "-1",
              "-1",
              false,
              false,
              0
            );


    /**
     * Assigned once per entry in the constructor; retryWaitTime is 0 for the final-failure,
     * not-home-country and UNKNOWN entries, while SUCCESS takes a wait time from the constants
     * even though it does not retry.
     */
    public String majorCode;
    public String minorCode;
    public boolean shouldRetry;
    public boolean isSuccess;
    public int retryWaitTime;


    VodafoneGroupTransformationResponse(String majorCode, String minorCode, boolean shouldRetry,
                                        boolean isSuccess, int retryWaitTime) {
        this.majorCode     = majorCode;
        this.minorCode     = minorCode;
        this.shouldRetry   = shouldRetry;
        this.isSuccess     = isSuccess;
        this.retryWaitTime = retryWaitTime;
    }

    /**
     * Method to get the VodafoneGroupTransformationResponse object from the Vodafone SOBE
     * server return major and minor codes.
     * @param majorCode The sobe error major return code.
     * @param minorCode The sobe error minor return code.
     * @return The VodafoneGroupTransformationResponse object.
     */
    public static VodafoneGroupTransformationResponse getResponseFromMajorMinorCodes(String majorCode, String minorCode) {
        // Entries are checked in declaration order and the first whose major and minor codes both
        // equal the arguments is returned; both must match, so a known major code paired with an
        // unlisted minor code still yields UNKNOWN.
        for (VodafoneGroupTransformationResponse response : VodafoneGroupTransformationResponse.values()) {
            if (response.majorCode.equals(majorCode) && response.minorCode.equals(minorCode)) {
                return response;
            }
        }
        return UNKNOWN;
    }

}

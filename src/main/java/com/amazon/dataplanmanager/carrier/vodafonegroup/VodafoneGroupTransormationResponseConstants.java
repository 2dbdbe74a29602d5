/*
 * Holds overridable settings, each with a default, that describe outcomes as a major code and a
 * minor code plus, for some outcomes, a retry wait in seconds. The codes are strings, so leading
 * zeros as in "000" and "0000" are kept. Three outcomes share major code "100" and differ only in
 * the minor code, so both parts are needed to tell them apart. The final activation failure and
 * the not-home-country error have no wait setting.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

import com.amazon.dcp.settings.SettingInteger;
import com.amazon.dcp.settings.SettingString;

/**
 * Constants related to transformation responses.
 */
public class VodafoneGroupTransormationResponseConstants {

    // Success (000, 0000)

    public static final SettingString SUCCESS_MAJOR_CODE =
            new SettingString("vodafone_group_success_major_code", "000");

    public static final SettingString SUCCESS_MINOR_CODE =
            new SettingString("vodafone_group_success_minor_code", "0000");

    /**
     * Default 1800 seconds, which is 30 minutes.
     */
    public static final SettingInteger SUCCESS_RETRY_WAIT_TIME =
            new SettingInteger("vodafone_group_success_retry_wait_time_in_seconds", 1800);

    // Activation Failure, no final flag (100, 7909)

    public static final SettingString ACTIVATION_FAILURE_NON_FINAL_MAJOR_CODE =
            new SettingString("vodafone_group_activation_failure_non_final_major_code", "100");

    public static final SettingString ACTIVATION_FAILURE_NON_FINAL_MINOR_CODE =
            new SettingString("vodafone_group_activiation_failure_non_final_minor_code", "7909");

    /**
     * Default 900 seconds, which is 15 minutes, half the default wait for success and for an
     * attempt made too soon.
     */
    public static final SettingInteger ACTIVATION_FAILURE_NON_FINAL_RETRY_WAIT_TIME =
            new SettingInteger("vodafone_group_activation_failure_non_final_retry_wait_time_in_seconds", 900);

    // ActivationFailure, final flag (100, 7910)

    public static final SettingString ACTIVATION_FAILURE_FINAL_MAJOR_CODE =
            new SettingString("vodafone_group_activation_final_major_code", "100");

    public static final SettingString ACTIVATION_FAILURE_FINAL_MINOR_CODE =
            new SettingString("vodafone_group_activation_final_minor_code", "7910");

    // Not home country error (200, 7088)

    public static final SettingString NOT_HOME_COUNTRY_ERROR_MAJOR_CODE =
            new SettingString("vodafone_group_not_home_country_error_major_code", "200");

    public static final SettingString NOT_HOME_COUNTRY_ERROR_MINOR_CODE =
            new SettingString("vodafone_group_not_home_country_error_minor_code", "7088");

    // Activation tried too soon, non Final (100, 7914)

    public static final SettingString ACTIVATION_TRIED_TOO_SOON_MAJOR_CODE =
            new SettingString("vodafone_group_activation_tried_too_soon_major_code", "100");

    public static final SettingString ACTIVATION_TRIED_TOO_SOON_MINOR_CODE =
            new SettingString("vodafone_group_activation_tried_too_soon_minor_code", "7914");

    /**
     * Default 1800 seconds, which is 30 minutes, the same as the success wait.
     */
    public static final SettingInteger ACTIVATION_TRIED_TOO_SOON_RETRY_WAIT_TIME =
            new SettingInteger("vodafone_group_activation_tried_too_soon_retry_wait_time_in_seconds", 1800);
}

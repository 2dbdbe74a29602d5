/*
 * Holds the setting-backed values the carrier code reads: MCC-MNC regular expressions for
 * recognising carriers, landing page URLs, a POST payload template with ${...} placeholders, an
 * APN name, PDP reject cause lists and a PCO container id. Each setting pairs a key with a default
 * value read through getValue. The MCC-MNC patterns are used with String.matches, so a pattern
 * must match the whole MCC-MNC string, not just part of it.
 */
package com.amazon.dataplanmanager.carrier;

import com.amazon.dcp.settings.SettingInteger;
import com.amazon.dcp.settings.SettingString;

import java.util.Arrays;
import java.util.List;

public class CarrierConstants {
    /**
     * Default MCCMNC for ATT
     */
    public static final SettingString ATT_MCCMNC = new SettingString(
            "att_mccmnc", "310((03)|(15)|(17)|(28)|(38)|(41)|(56)|(68)|(98)|(99))0");

    /**
     * PurchaseAvailableHelper.attPurchaseAvailable compares this with the device's current APN and
     * reports a purchase as available only when the two strings are equal.
     */
    public static final SettingString ATT_REGISTRATION_APN = new SettingString(
            "att_registration_apn", "lwaactivate");

    /**
     * The trailing optional digit lets one alternative match both the five-digit "31148" and the
     * six-digit values "311480" through "311489".
     */
    public static final SettingString VERIZON_MCCMNC = new SettingString(
            "verizon_mccmnc",
            "(31000[45])"  /* Verizon 310004 & 310005 (CDMA) */
                    + "|(310012)"  /* Verizon 310012 (GSM/CDMA) */
                    + "|(31148[0-9]?)"  /* Verizon 311480-311489 (CDMA/LTE) */);

    /**
     * With whole-string matching this accepts only "90128"; a longer code that begins with it does
     * not match.
     */
    public static final SettingString VODAFONE_GROUP_MCCMNC = new SettingString(
            "vodafone_group_mccmnc", "90128");

    public static final SettingString VODAFONE_UK_MCCMNC = new SettingString(
            "vodafone_uk_mccmnc", "(23415)|(23591)");  /* 23415 and 23591 */

    public static final SettingString VODAFONE_DE_MCCMNC = new SettingString(
            "vodafone_de_mccmnc", "2620[249]"); /* Vodafone DE: 26202, 26204 and 26209 */

    public static final SettingString VERIZON_LANDING_PAGE_URL = new SettingString(
            "verizon_url", "https://quickaccess.verizonwireless.com/bbportal/oem/start.do");

    /**
     * CarrierUrlGeneratorHelper.substituteValues fills ${mdn}, ${iccid} and ${imei}, and the
     * result is posted as the body to VERIZON_LANDING_PAGE_URL.
     */
    public static final SettingString VERIZON_LANDING_PAGE_DATA = new SettingString(
            "verizon_payload", "mdn=${mdn}&oem=KIND&iccid=${iccid}&imei=${imei}");

    public static final SettingString VODAFONE_UK_LANDING_PAGE_URL = new SettingString(
            "vodafone_uk_url", "http://www.vodafone.co.uk/myvodafone");

    public static final SettingString VODAFONE_DE_LANDING_PAGE_URL = new SettingString(
            "vodafone_de_url", "http://center.vodafone.de");

    /**
     * PDP reject causes on which the AT&T APN is switched. Cause 33 is in both lists.
     */
    public static final List<Integer> KNOWN_LWAACTIVATE_REJECT_CODES = Arrays.asList(10, 33);

    public static final List<Integer> KNOWN_BROADBAND_REJECT_CODES = Arrays.asList(36, 33);

    /**
     * Verizon's PCO container id, FF00 hex.
     */
    public static final SettingInteger VERIZON_PCO_CONTAINER_ID = new SettingInteger(
            "verizon_pco_container_id", 0xFF00);
}

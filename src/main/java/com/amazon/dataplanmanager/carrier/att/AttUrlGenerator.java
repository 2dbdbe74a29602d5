/*
 * Builds the ATT landing page URL by filling the ${iccid} and ${imei} placeholders of a template.
 * The template is a value persisted under att_base_url if one exists, and otherwise the
 * ATT_URL_TEMPLATE default.
 */
package com.amazon.dataplanmanager.carrier.att;

import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.carrier.CarrierUrlGeneratorHelper;
import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;
import com.amazon.dcp.settings.SettingString;

public class AttUrlGenerator {
    public static final String ATT_URL_TEMPLATE_KEY = "att_base_url";

    public static final SettingString ATT_URL_TEMPLATE =
            new SettingString(
                    ATT_URL_TEMPLATE_KEY,
                    "https://buyasession.att.com/sbd/unauth/InitiateSBD.action?ICCID=${iccid}&IMEI=${imei}&version=2.2"
            );
    private CarrierUrlGeneratorHelper generator ;
    private DPMPersistedDataAccessLayer accessLayer;

    public AttUrlGenerator(CarrierUrlGeneratorHelper generator, DPMPersistedDataAccessLayer accessLayer) {
        this.generator = generator;
        this.accessLayer = accessLayer;
    }

    public String getAttUrl() {
        return generator.substituteValues(getAttUrlTemplate(), Carrier.ATT);
    }

    public String getAttUrlTemplate() {
        // A persisted value under ATT_URL_TEMPLATE_KEY takes precedence; the default from
        // ATT_URL_TEMPLATE is used only when nothing is stored.
        return accessLayer.getString(ATT_URL_TEMPLATE_KEY, ATT_URL_TEMPLATE.getValue());
    }

    public void setAttUrlTemplate(String attUrlTemplate) {
        // The stored template is read back by later getAttUrl calls on any instance that uses the
        // same access layer.
        accessLayer.putString(ATT_URL_TEMPLATE_KEY, attUrlTemplate);
    }
}

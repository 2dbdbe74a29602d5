/*
 * Single callback that receives a payment page URL when onHIPRIEnabled is reported.
 */
package com.amazon.dataplanmanager.web.interfaces;

public interface DPMHIPRIUserInterface {
    void onHIPRIEnabled(String paymentPageUrl);
}

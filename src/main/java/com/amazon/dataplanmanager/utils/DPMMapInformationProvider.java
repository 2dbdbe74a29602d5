/*
 * Subclasses MAPInformationProvider without adding or overriding anything, so it behaves as its
 * parent.
 */
package com.amazon.dataplanmanager.utils;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

public class DPMMapInformationProvider extends MAPInformationProvider {
}

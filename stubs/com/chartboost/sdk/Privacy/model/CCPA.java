/*
 * Stand-in for the Chartboost SDK, which cannot be had here: the CCPA consent.
 */
package com.chartboost.sdk.Privacy.model;

public class CCPA extends DataUseConsent {
    public enum CCPA_CONSENT { OPT_IN_SALE }

    public CCPA(CCPA_CONSENT consent) {
        super("ccpa", consent.name());
    }
}

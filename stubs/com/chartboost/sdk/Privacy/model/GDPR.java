/*
 * Stand-in for the Chartboost SDK, which cannot be had here: the GDPR consent.
 */
package com.chartboost.sdk.Privacy.model;

public class GDPR extends DataUseConsent {
    public enum GDPR_CONSENT { BEHAVIORAL }

    public GDPR(GDPR_CONSENT consent) {
        super("gdpr", consent.name());
    }
}

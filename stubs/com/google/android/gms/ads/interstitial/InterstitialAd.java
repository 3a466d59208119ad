/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: an interstitial. AdMob's own
 * fill shows in AdActivity; a unit mapped to a custom event is loaded and shown by that event, and
 * its listener calls become this ad's callbacks.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInServer;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class InterstitialAd extends FullScreenAd {
    private final CustomEventInterstitial customEvent;

    private InterstitialAd(String adUnitId, String adapterClassName, CustomEventInterstitial customEvent) {
        super(adUnitId, new ResponseInfo(adapterClassName));
        this.customEvent = customEvent;
    }

    /**
     * The request is ignored here; the real SDK sends it to its ad server.
     */
    public static void load(final Context context, final String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        StandInServer.answer(() -> {
            LoadAdError error = StandInServer.check(adUnitId);
            if (error != null) {
                callback.onAdFailedToLoad(error);
                return;
            }
            String[] mapped = StandInServer.customEvent(adUnitId);
            if (mapped == null) {
                callback.onAdLoaded(new InterstitialAd(adUnitId, AdMobAdapter.class.getName(), null));
                return;
            }
            CustomEventInterstitial event;
            try {
                event = (CustomEventInterstitial) StandInServer.newCustomEvent(mapped[0]);
            } catch (ReflectiveOperationException | ClassCastException e) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, e.toString(), StandInServer.DOMAIN));
                return;
            }
            final InterstitialAd ad = new InterstitialAd(adUnitId, mapped[0], event);
            event.requestInterstitialAd(context, new CustomEventInterstitialListener() {
                @Override
                public void onAdLoaded() {
                    callback.onAdLoaded(ad);
                }

                @Override
                public void onAdFailedToLoad(AdError adError) {
                    callback.onAdFailedToLoad(StandInServer.loadError(adError));
                }

                @Override
                public void onAdOpened() {
                    ad.shownOnScreen();
                }

                @Override
                public void onAdClicked() {
                    ad.clicked();
                }

                @Override
                public void onAdClosed() {
                    ad.dismissed();
                }
            }, mapped[1], StandInServer.MEDIATION_REQUEST, null);
        });
    }

    public void show(Activity activity) {
        if (customEvent == null) {
            putUp(activity);
        } else if (markShown()) {
            customEvent.showInterstitial();
        }
    }

    @Override
    protected String label() {
        return "Interstitial ad";
    }
}

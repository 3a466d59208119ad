/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: a banner. Loading fills it
 * with a plain creative, or with the view of the custom event the unit is mapped to; the
 * impression (and its paid event) comes once the banner is on screen, a tap on the creative is a
 * click.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private CustomEventBanner customEvent;
    private boolean impressionDue;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The request, with its network extras, is ignored here; the real SDK sends it to its ad
     * server.
     */
    public void loadAd(AdRequest request) {
        final String unit = adUnitId;
        StandInServer.answer(() -> {
            LoadAdError error = StandInServer.check(unit);
            if (error != null) {
                failed(error);
                return;
            }
            final String[] mapped = StandInServer.customEvent(unit);
            if (mapped == null) {
                TextView creative = new TextView(getContext());
                creative.setText("Banner ad " + unit);
                creative.setTextColor(Color.WHITE);
                creative.setBackgroundColor(Color.rgb(32, 96, 48));
                creative.setGravity(Gravity.CENTER);
                creative.setOnClickListener(v -> {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                });
                filled(creative, AdMobAdapter.class.getName());
                return;
            }
            try {
                customEvent = (CustomEventBanner) StandInServer.newCustomEvent(mapped[0]);
            } catch (ReflectiveOperationException | ClassCastException e) {
                failed(new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, e.toString(), StandInServer.DOMAIN));
                return;
            }
            customEvent.requestBannerAd(getContext(), new CustomEventBannerListener() {
                @Override
                public void onAdLoaded(View view) {
                    filled(view, mapped[0]);
                }

                @Override
                public void onAdFailedToLoad(AdError adError) {
                    failed(StandInServer.loadError(adError));
                }

                @Override
                public void onAdClicked() {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }
            }, mapped[1], adSize, StandInServer.MEDIATION_REQUEST, null);
        });
    }

    private void filled(View creative, String adapterClassName) {
        removeAllViews();
        addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        responseInfo = new ResponseInfo(adapterClassName);
        impressionDue = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
        if (isAttachedToWindow()) {
            impression();
        }
    }

    private void failed(LoadAdError error) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(error);
        }
    }

    private void impression() {
        if (!impressionDue) {
            return;
        }
        impressionDue = false;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        StandInServer.pay(paidListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impression();
    }

    public void pause() {
        if (customEvent != null) {
            customEvent.onPause();
        }
    }

    public void resume() {
        if (customEvent != null) {
            customEvent.onResume();
        }
    }

    public void destroy() {
        if (customEvent != null) {
            customEvent.onDestroy();
            customEvent = null;
        }
        removeAllViews();
        adListener = null;
        paidListener = null;
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: a native ad with a plain
 * creative (text assets, an icon and landscape images as drawables, served by AdMob itself). Its
 * NativeAdView reports the impression (with its paid event) once on screen, and a click when one
 * of the registered asset views is tapped.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInServer;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        /** The stand-in serves drawables only. */
        public Uri getUri() {
            return Uri.EMPTY;
        }
    }

    private final String adUnitId;
    private final Image icon;
    private final List<Image> images = new ArrayList<>();
    private final AdListener adListener;
    private final ResponseInfo responseInfo = new ResponseInfo(AdMobAdapter.class.getName());
    private OnPaidEventListener paidListener;
    private boolean impressed;
    private boolean destroyed;

    private NativeAd(Context context, String adUnitId, int imageCount, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
        icon = new Image(solid(context, 128, 128, Color.rgb(230, 120, 30)));
        for (int i = 0; i < imageCount; i++) {
            images.add(new Image(solid(context, 1200, 628, i == 0 ? Color.rgb(40, 120, 200) : Color.rgb(120, 40, 200))));
        }
    }

    /** The server's fill for an ad unit. */
    public static NativeAd serve(Context context, String adUnitId, NativeAdOptions options, AdListener adListener) {
        return new NativeAd(context, adUnitId, options != null && options.requestMultipleImages ? 2 : 1, adListener);
    }

    private static Drawable solid(Context context, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Fixed text here; the real getters return the served assets and may return null.
     */
    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "Native ad for unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Install";
    }

    public String getStore() {
        return "Store";
    }

    public String getPrice() {
        return "Free";
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * A new empty bundle on every call; the real ad returns the extras its network sent.
     */
    public Bundle getExtras() {
        return new Bundle();
    }

    public MediaContent getMediaContent() {
        return new MediaContent(images.get(0).getDrawable());
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }

    void impression() {
        if (impressed || destroyed) {
            return;
        }
        impressed = true;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        StandInServer.pay(paidListener);
    }

    void click() {
        if (!destroyed && adListener != null) {
            adListener.onAdClicked();
        }
    }
}

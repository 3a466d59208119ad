/*
 * Builds an AdContainer for video formats from a server reply, which isVast classifies as VAST or
 * JSON. For VAST, the first AdResult banner is wrapped in a VideoPromoBanner with slot overrides,
 * copied click stats and an end card from the first usable companion. For JSON, "mraid.js" is
 * stored in mraidJs, and the format object is chosen, with fullscreen and rewarded
 * interchangeable. Its first banner becomes either a BannerLoader end card or an additional slot
 * on the slot config, and mediation is tried when no format object exists. loadFromJson reuses the
 * mraidJs left by the last JSON load.
 */
package com.my.target;

import android.content.Context;

import com.my.target.MediationLoader.MediationListener;
import com.my.target.Transport.TransportParams;
import com.my.target.common.models.VideoData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAdLoader extends AdLoader2<AdContainer> implements MediationListener {

    /**
     * Written by each JSON load and read by loadFromJson, so loadFromJson sees whatever the
     * previous load on this instance stored, or null if none ran.
     */
    private String mraidJs;

    private VideoAdLoader() {

    }

    public static AdLoader2<AdContainer> getFactory() {
        return new VideoAdLoader();
    }

    @Override
    public AdContainer load(String data, SlotConfig slotConfig, AdContainer container, AdRequest2 adRequest,
            TransportParams transportParams, Transport transport, Context context) {
        // Both paths fill a passed-in container in place instead of creating a new one.
        if (isVast(data)) {
            return loadVastBanner(data, slotConfig, adRequest, container);
        }
        return loadJsonBanner(data, slotConfig, adRequest, transportParams, transport, container, context);
    }

    @Override
    public AdResponse loadFromJson(JSONObject jsonObject, SlotConfig slotConfig, AdRequest2 adRequest, Context context) {
        BannerLoader bannerLoader = BannerLoader.create(slotConfig, adRequest, context);
        EndCard endCard = bannerLoader.load(jsonObject, mraidJs);
        // Returns null rather than an empty container when BannerLoader builds no end card.
        if(endCard == null) {
            return null;
        }
        AdContainer container = AdContainer.create();
        container.add(endCard);
        return container;
    }

    private AdContainer loadVastBanner(String data, SlotConfig slotConfig, AdRequest2 adRequest2, AdContainer container) {
        AdResult<VideoData> res = AdResult.create(adRequest2, slotConfig);
        res.setSlotId(data);
        List<MediaBanner<VideoData>> banners = res.getBanners();
        // An empty result returns the container unchanged, which may still be null.
        if (!banners.isEmpty()) {
            return fillVideoBanner(container, res, slotConfig);
        }
        return container;
    }

    private AdContainer fillVideoBanner(AdContainer container, AdResult<VideoData> adResult, SlotConfig slotConfig) {
        if (container == null) {
            container = AdContainer.create();
        }
        List<MediaBanner<VideoData> > banners = adResult.getBanners();
        // Only the first banner is used; the caller guarantees the list is non-empty.
        MediaBanner<VideoData> banner = banners.get(0);
        VideoPromoBanner videoPromoBanner = VideoPromoBanner.newBanner();
        videoPromoBanner.setCtaText(banner.getCtaText());
        videoPromoBanner.setVideoBanner(banner);
        videoPromoBanner.setStyle(1);
        videoPromoBanner.setTrackingLink(banner.getTrackingLink());

        // The close, pause, replay and close-delay overrides go onto the inner video banner, while
        // direct link and open-in-browser go onto the wrapping promo banner.
        Boolean allowClose = slotConfig.getAllowClose();
        if (allowClose != null) {
            banner.setAllowClose(allowClose);
        }
        Boolean allowPause = slotConfig.getAllowPause();
        if (allowPause != null) {
            banner.setAllowPause(allowPause);
        }
        Boolean allowReplay = slotConfig.getAllowReplay();
        if (allowReplay != null) {
            banner.setAllowReplay(allowReplay);
        }

        Boolean directLink = slotConfig.getDirectLink();
        if(directLink != null) {
            videoPromoBanner.setDirectLink(directLink);
        }
        Boolean openInBrowser = slotConfig.getOpenInBrowser();
        if(openInBrowser != null) {
            videoPromoBanner.setOpenInBrowser(openInBrowser);
        }

        float delay = slotConfig.getAllowCloseDelay();
        if (delay >= 0) {
            banner.setAllowCloseDelay(delay);
        }

        // The video banner's click stats are copied into the promo banner's own stat holder.
        List<Stat> videoStats = banner.getStatHolder().getStats("click");
        for (Stat videoStat : videoStats) {
            videoPromoBanner.getStatHolder().add(videoStat);
        }

        container.add(videoPromoBanner);

        // add EndCard to VideoBanner
        List<CompanionBanner> promoStyleBanners = banner.getCompanionBanners();
        EndCard endCard;
        // Companions are tried in order, and within one companion the HTML resource wins over the
        // static one. The loop stops at the first end card built.
        for (CompanionBanner companionBanner : promoStyleBanners) {
            endCard = null;
            if (companionBanner.getHtmlResource() != null) {
                endCard = HtmlEndCardFactory.fromCompanion(companionBanner);
            } else if (companionBanner.getStaticResource() != null) {
                endCard = StaticEndCardFactory.fromCompanion(companionBanner);
            }
            if (endCard != null) {
                videoPromoBanner.setEndCard(endCard);
                break;
            }
        }

        return container;
    }

    private AdContainer loadJsonBanner(String data, SlotConfig slotConfig, AdRequest2 adRequest, TransportParams transportParams,
            Transport transport, AdContainer container, Context context) {

        JSONObject jsonObject = parseJson(data, transportParams, transport);
        if (jsonObject == null) {
            // An unparsable reply returns the container as given, which may be null; past this
            // point a non-null container is always returned.
            return container;
        }

        if (container == null) {
            container = AdContainer.create();
        }

        // optString gives an empty string when the key is absent, and this overwrites any value
        // from an earlier load.
        mraidJs = jsonObject.optString("mraid.js");
        JSONObject formatObject = getFormatObject(jsonObject, adRequest.getFormat());
        if(formatObject == null) {
            // Whether mediation is disabled, absent or yields no banner, the container is still
            // returned, possibly empty.
            if (adRequest.isMediationEnabled()) {
                JSONObject mediationObject = jsonObject.optJSONObject("mediation");
                if (mediationObject != null) {
                    MediationLoader mediationLoader = MediationLoader.create(this, slotConfig, adRequest, context);
                    MediationBanner mediationBanner = mediationLoader.load(mediationObject);
                    if (mediationBanner != null) {
                        container.add(mediationBanner);
                    }
                }
            }
            return container;
        }
        JSONArray jsonArray = formatObject.optJSONArray("banners");
        if (jsonArray != null && jsonArray.length() > 0) {
            // Only the first banner entry is read, and any further entries are ignored.
            JSONObject bannerObject = jsonArray.optJSONObject(0);

            if(bannerObject != null) {
                if("additionalData".equals(bannerObject.optString("type", ""))) {
                    // An "additionalData" entry adds nothing to the container; it only registers a
                    // slot on slotConfig.
                    addAdditionalData(bannerObject, slotConfig, adRequest, context);
                } else {
                    BannerLoader bannerLoader = BannerLoader.create(slotConfig, adRequest, context);
                    EndCard endCard = bannerLoader.load(bannerObject, mraidJs);
                    if (endCard != null) {
                        container.add(endCard);
                    }
                }
            }
        }
        return container;
    }

    private JSONObject getFormatObject(JSONObject jsonObject, String format) {
        // For fullscreen or rewarded requests, the "fullscreen" object is preferred and "rewarded"
        // is the fallback, so either format can be served by either object.
        if("fullscreen".equals(format) || "rewarded".equals(format)) {
            JSONObject formatObject = jsonObject.optJSONObject("fullscreen");
            if(formatObject == null) {
                formatObject = jsonObject.optJSONObject("rewarded");
            }
            return formatObject;
        }
        return jsonObject.optJSONObject(format);
    }

    public static void addAdditionalData(JSONObject jsonObject, SlotConfig slotConfig, AdRequest2 adRequest, Context context) {
        BannerParser bannerReader = BannerParser.create(slotConfig, adRequest, context);

        SlotConfig parse = bannerReader.parse(jsonObject);
        // The slot is added only when BannerParser returns one, and the caller is not told whether
        // it was.
        if(parse != null) {
            slotConfig.addAdditionalSlot(parse);
        }
    }
}

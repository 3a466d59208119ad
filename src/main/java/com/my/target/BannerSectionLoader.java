/*
 * Turns a server JSON reply into a BannerSection. parseJson gives the root object. The object
 * under the request's format key supplies a "banners" array, and JsonBannerParser fills each entry
 * into a new ParsedBanner. When that format object is absent and mediation is enabled, the
 * "mediation" object goes to MediationLoader instead. A section passed in as response is filled in
 * place rather than replaced. loadFromJson builds a one-banner section from a single banner object
 * that is already parsed.
 */
package com.my.target;

import android.content.Context;

import com.my.target.MediationLoader.MediationListener;
import com.my.target.Transport.TransportParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerSectionLoader extends AdLoader2<BannerSection> implements MediationListener {

    private BannerSectionLoader() {

    }

    public static AdLoader2<BannerSection> getFactory() {
        return new BannerSectionLoader();
    }

    @Override
    public BannerSection load(String data, SlotConfig slotConfig, BannerSection response, AdRequest2 adRequest,
            TransportParams transportParams, Transport transport, Context context) {

        BannerSection bannerSection;
        JSONObject jsonObject = parseJson(data, transportParams, transport);
        // An unparsable reply returns null before any section is created or touched.
        if (jsonObject == null) {
            return null;
        }
        if(response == null) {
            bannerSection = BannerSection.create();
        } else {
            bannerSection = response;
        }

        // The lookup key is the request's format string, so a reply keyed by another format falls
        // through to the mediation branch.
        JSONObject formatObject = jsonObject.optJSONObject(adRequest.getFormat());
        if(formatObject == null) {
            if (adRequest.isMediationEnabled()) {
                JSONObject mediationObject = jsonObject.optJSONObject("mediation");
                if (mediationObject != null) {
                    MediationLoader mediationLoader = MediationLoader.create(this, slotConfig, adRequest, context);

                    MediationBanner mediationBanner = mediationLoader.load(mediationObject);
                    if (mediationBanner != null) {
                        bannerSection.add(mediationBanner);
                        return bannerSection;
                    }
                }
            }
            // Null when mediation is disabled, when the reply has no "mediation" object, or when
            // MediationLoader yields no banner.
            return null;
        }
        JSONArray jsonArray = formatObject.optJSONArray("banners");
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        JsonBannerParser jsonBannerParser = JsonBannerParser.create(slotConfig, adRequest, context);

        // The requested count is clamped to the array length, and zero or negative means one. With
        // 5 entries, a request for 3 reads indices 0 to 2, a request for 8 reads 0 to 4, and a
        // request for 0 reads only index 0.
        int bannersCount = adRequest.getBannersCount();
        if(bannersCount > 0) {
            int count = jsonArray.length();
            if(bannersCount > count) {
                bannersCount = count;
            }
        } else {
            bannersCount = 1;
        }

        for (int i = 0; i < bannersCount; i++) {
            JSONObject banner = jsonArray.optJSONObject(i);
            // Entries that are not objects are skipped without being replaced, so fewer than
            // bannersCount banners may be added.
            if(banner == null) {
                continue;
            }
            ParsedBanner parsedBanner = ParsedBanner.newBanner();
            jsonBannerParser.parse(banner, parsedBanner);
            bannerSection.add(parsedBanner);
        }
        // This counts every banner in the section, including any already in a passed-in response,
        // so a reused non-empty section is returned even when no new entry parsed.
        if(bannerSection.getBannersCount() > 0) {
            return bannerSection;
        }
        return null;
    }

    @Override
    public AdResponse loadFromJson(JSONObject jsonObject, SlotConfig slotConfig, AdRequest2 adRequest, Context context) {
        // Always a new section, and the parsed banner is added without checking what the parser
        // read.
        BannerSection bannerSection = BannerSection.create();
        JsonBannerParser jsonBannerParser = JsonBannerParser.create(slotConfig, adRequest, context);
        ParsedBanner parsedBanner = ParsedBanner.newBanner();
        jsonBannerParser.parse(jsonObject, parsedBanner);
        bannerSection.add(parsedBanner);
        return bannerSection;
    }
}

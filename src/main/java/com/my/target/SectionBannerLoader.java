/*
 * Fills a SectionContainer of audio sections from a server reply, which isVast classifies as VAST
 * or JSON. For VAST, AdResult's banners get the slot's overrides and go into one section, the
 * slot's section id or "preroll". When there are no banners, the result's additional slot is
 * registered there instead. For JSON, SectionConfigurator first configures the container from the
 * format object. Then each section's array under "sections" yields audio banners via BannerReader
 * and "additionalData" slots via BannerParser, and child slots are attached to their parents
 * afterwards. A container passed in is filled in place.
 */
package com.my.target;

import android.content.Context;

import com.my.target.Transport.TransportParams;
import com.my.target.common.models.AudioData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionBannerLoader extends AdLoader2 {

    public static AdLoader2<SectionContainer> getFactory() {
        return new SectionBannerLoader();
    }

    @Override
    public AdResponse load(String data, SlotConfig slotConfig, AdResponse response, AdRequest2 adRequest,
            TransportParams transportParams, Transport transport, Context context) {
        // The method is raw-typed, so the cast throws ClassCastException when response is a
        // non-null object that is not a SectionContainer.
        return loadAd(data, slotConfig, (SectionContainer) response, adRequest, transportParams, transport, context);
    }

    public SectionContainer loadAd(String data, SlotConfig slotConfig, SectionContainer container, AdRequest2 adRequest,
            TransportParams transportParams, Transport transport, Context context) {
        SectionContainer container1;
        // Any reply that isVast rejects is treated as JSON.
        if(isVast(data)) {
            container1 = processVast(data, slotConfig, container, adRequest);
        } else {
            container1 = processJson(data, slotConfig, container, adRequest, transportParams, transport, context);
        }
        return container1;
    }

    private static SectionContainer processVast(String data, SlotConfig slotConfig,
            SectionContainer container, AdRequest2 adRequest) {
        AdResult<AudioData> res;
        // AdResult receives the raw reply through setSlotId, and its banners are read back from it
        // below.
        res = AdResult.create(adRequest, slotConfig);
        res.setSlotId(data);

        String sectionId = slotConfig.getSectionId();
        if (sectionId == null) {
            sectionId = "preroll";
        }
        // The container is created before the section lookup, so the VAST path never returns null,
        // even when the section does not exist.
        if (container == null) {
            container = SectionContainer.create();
        }
        AdSection<AudioData> section = container.getSection(sectionId);
        // Only an existing section is filled; a missing one leaves the container as it was.
        if(section == null) {
            return container;
        }
        // apply user defined banners parameters and place them to the section
        List<MediaBanner<AudioData>> banners = res.getBanners();
        if (!banners.isEmpty()) {
            applyBannerSettings(res, section, slotConfig);
        } else {
            SlotConfig additionalSlot = res.getAdditionalSlot();
            if (additionalSlot != null) {
                additionalSlot.setSectionName(section.getName());
                int position = slotConfig.getPosition();
                // A negative slot position means append: with 3 banners already in the section,
                // the additional slot gets position 3.
                additionalSlot.setPosition(position < 0 ? section.getBannersCount() : position);
                section.addSlot(additionalSlot);
            }
        }
        return container;
    }

    private static SectionContainer processJson(String data, SlotConfig slotConfig,
            SectionContainer container, AdRequest2 adRequest, TransportParams transportParams,
            Transport transport, Context context) {
        JSONObject json = parseJson(data, transportParams, transport);
        // Unlike the VAST path, an unparsable reply or a missing format object returns the
        // container as given, which may be null.
        if (json == null) {
            return container;
        }
        JSONObject formatObject = json.optJSONObject(adRequest.getFormat());
        if(formatObject == null) {
            return container;
        }
        if (container == null) {
            container = SectionContainer.create();
        }
        // Configuration is applied before "sections" is checked, so it stays on the returned
        // container even when that object is absent.
        SectionConfigurator.getInstance().configure(formatObject, container);

        BannerParser bannerParser = BannerParser.create(slotConfig, adRequest, context);

        JSONObject jsonObject = formatObject.optJSONObject("sections");
        if (jsonObject == null) {
            return container;
        }
        String sectionId = slotConfig.getSectionId();
        // With no section id, every section in the container is filled from the array under its
        // own name, each with a fresh BannerReader.
        if(sectionId == null) {
            // process all sections
            Collection<? extends AdSection<AudioData>> sections = container.getSections();
            for (AdSection<AudioData> audioPreroll : sections) {
                parseSectionBanners(jsonObject, bannerParser, audioPreroll,
                        BannerReader.create(slotConfig, adRequest, context), slotConfig);
            }
        }else {
            AdSection<AudioData> section = container.getSection(sectionId);
            // An unknown section id leaves banners unparsed but keeps the configuration applied
            // above.
            if (section == null) {
                return container;
            }
            parseSectionBanners(jsonObject, bannerParser, section,
                    BannerReader.create(slotConfig, adRequest, context), slotConfig);
        }
        return container;
    }

    private static void parseSectionBanners(JSONObject jsonObject, BannerParser bannerParser,
            AdSection<AudioData> section, BannerReader bannerReader,
            SlotConfig slotConfig) {
        // Each section reads the array keyed by its own name; a section without such an array is
        // left unchanged.
        JSONArray sectionBanners = jsonObject.optJSONArray(section.getName());
        if (sectionBanners == null) {
            return;
        }

        // The position is a running insertion index: starting at 2, banners land at 2, 3 and 4 in
        // reply order, while a negative value appends each one.
        int position = slotConfig.getPosition();

        ArrayList<SlotConfig> subSlot = new ArrayList<>();
        ArrayList<SlotConfig> allSlots = new ArrayList<>();

        for (int i = 0; i < sectionBanners.length(); i++) {
            JSONObject jsonObject1 = sectionBanners.optJSONObject(i);
            if (jsonObject1 == null) {
                continue;
            }
            // "additionalData" entries become slots, not banners, and do not advance the insertion
            // position.
            if ("additionalData".equals(jsonObject1.optString("type"))) {
                addSectionBanner(slotConfig, bannerParser, jsonObject1, section, allSlots, subSlot);
            } else {
                MediaBanner<AudioData> mediaBanner = MediaBanner.newAudioBanner();
                // Banners that BannerReader fails to read are dropped.
                boolean read = bannerReader.read(jsonObject1, mediaBanner);
                if (read) {
                    // apply params from slot
                    if (slotConfig.isPointsEnabled()) {
                        mediaBanner.setPoint(slotConfig.getPoint());
                        mediaBanner.setPointP(slotConfig.getPointP());
                    }
                    if (position >= 0) {
                        section.insert(mediaBanner, position);
                        position++;
                    } else {
                        section.add(mediaBanner);
                    }
                }
            }
        }
        // Children are attached only after the whole array is read, so a child may come before its
        // parent in the reply.
        attachAdditionalData(allSlots, subSlot);
    }

    private static void addSectionBanner(SlotConfig slotConfig, BannerParser bannerParser,
            JSONObject jsonObject1, AdSection section, ArrayList<SlotConfig> allSlots,
            ArrayList<SlotConfig> subSlot) {
        SlotConfig slot = bannerParser.parse(jsonObject1);
        if (slot == null) {
            return;
        }
        slot.setSectionName(section.getName());
        // A parent id of -1 marks a top-level slot. Any other value queues the slot for attachment
        // later, and that child is not added to the section itself.
        if (slot.getParentId() != -1) {
            subSlot.add(slot);
        } else {
            allSlots.add(slot);
            // Only top-level slots with points disabled and not inline are registered on the
            // requesting slot config. Their position is computed the same way as in processVast.
            if (!slot.isPointsEnabled() && !slot.isInline()) {
                slotConfig.addAdditionalSlot(slot);
                int position = slotConfig.getPosition();
                slot.setPosition(position < 0 ? section.getBannersCount() : position);
            }
            section.addSlot(slot);
        }
    }

    private static void attachAdditionalData(ArrayList<SlotConfig> allSlots,
            ArrayList<SlotConfig> subSlot) {
        // Each child goes to the first top-level slot whose id matches; a child with no match
        // stays unattached.
        for (SlotConfig subSlot1 : subSlot) {
            for (SlotConfig slotConfig : allSlots) {
                if (subSlot1.getParentId() == slotConfig.getId()) {
                    slotConfig.attach(subSlot1);
                    break;
                }
            }
        }
    }

    /**
     * Each slot override is applied only when set, so negative floats and null Booleans keep the
     * banner's own values. The close action text is replaced unconditionally.
     */
    private static void applyBannerSettings(AdResult<AudioData> res, AdSection<AudioData> section, SlotConfig slotConfig) {
        int position = slotConfig.getPosition();
        List<MediaBanner<AudioData>> banners = res.getBanners();
        for (MediaBanner<AudioData> banner : banners) {
            float delay = slotConfig.getAllowCloseDelay();
            if (delay >= 0) {
                banner.setAllowCloseDelay(delay);
            }

            Boolean allowClose = slotConfig.getAllowClose();
            if (allowClose != null) {
                banner.setAllowClose(allowClose);
            }
            Boolean allowPause = slotConfig.getAllowPause();
            if (allowPause != null) {
                banner.setAllowPause(allowPause);
            }
            Boolean allowSeek = slotConfig.getAllowSeek();
            if (allowSeek != null) {
                banner.setAllowSeek(allowSeek);
            }
            Boolean allowSkip = slotConfig.getAllowSkip();
            if (allowSkip != null) {
                banner.setAllowSkip(allowSkip);
            }
            Boolean allowTrackChange = slotConfig.getAllowTrackChange();
            if (allowTrackChange != null) {
                banner.setAllowTrackChange(allowTrackChange);
            }
            Boolean directLink = slotConfig.getDirectLink();
            if (directLink != null) {
                banner.setDirectLink(directLink);
            }
            Boolean openInBrowser = slotConfig.getOpenInBrowser();
            if (openInBrowser != null) {
                banner.setOpenInBrowser(openInBrowser);
            }
            Boolean allowReplay = slotConfig.getAllowReplay();
            if (allowReplay != null) {
                banner.setAllowReplay(allowReplay);
            }

            banner.setCloseActionText("Close");
            float point = slotConfig.getPoint();
            if (point >= 0) {
                banner.setPoint(point);
            }
            float pointP = slotConfig.getPointP();
            if (pointP >= 0) {
                banner.setPointP(pointP);
            }

            // Inserts consecutively from the slot position in result order, or appends when the
            // position is negative.
            if (position >= 0) {
                section.insert(banner, position);
                position++;
            } else {
                section.add(banner);
            }
        }
    }
}

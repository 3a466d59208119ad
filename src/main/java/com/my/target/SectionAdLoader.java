package com.my.target;

import android.content.Context;

import com.my.target.AdSectionLoader.LoaderCallbacks;
import com.my.target.AdSectionLoader.LoaderListener;
import com.my.target.Transport.TransportParams;

/**
 * Loads sections like {@link BannerSection} should be
 */

public final class SectionAdLoader extends AdSectionLoader<BannerSection> {

    /**
     * The factory methods set at most one of section and slotId.
     */
    private final BannerSection section;
    private final String slotId;

    private SectionAdLoader(AdRequest2 request, TransportParams transportParams, BannerSection section,
            String slotId) {
        super(new SectionAdLoader.SectionLoaderCallbacks(), request, transportParams);
        this.section = section;
        this.slotId = slotId;
    }

    /**
     * Precedence: a slot id loads through AdEngine with the preset section passed along; otherwise
     * the preset section is handled directly; otherwise the base load runs. Every path ends in a
     * BannerSection cast.
     */
    protected BannerSection resolveSection(Transport transport, Context context) {
        AdResponse response;
        if (slotId != null) {
            BannerSection adResponse = AdEngine.getInstance().load(slotId, SlotConfig.create(""), this.section,
                    adConfig, metricFactory, transport, context);
            response = handleResult(adResponse, context);
        } else {
            if(this.section != null) {
                response = handleResult(this.section, context);
            } else {
                response = super.load(transport, context);
            }
        }
        // Any response type other than BannerSection fails this cast.
        return (BannerSection) response;
    }

    @Override
    protected AdResponse load(Transport transport, Context context) {
        return resolveSection(transport, context);
    }

    public interface SectionListener extends LoaderListener<BannerSection> {

    }

    /**
     * Creates new section loader
     * @param request Ad Request instance
     * @param transportParams transport params
     */
    public static AdSectionLoader<BannerSection> create(AdRequest2 request, TransportParams transportParams) {
        return new SectionAdLoader(request, transportParams, null, null);
    }

    /**
     * Creates new section loader which uses given section instance
     * @param section ad section instance
     * @param request Ad Request instance
     * @param transportParams transport params
     */
    public static AdSectionLoader<BannerSection> createWithSection(BannerSection section, AdRequest2 request,
            TransportParams transportParams) {
        return new SectionAdLoader(request, transportParams, section, null);
    }

    /**
     * Creates new section loader for the given slot id
     * @param slotId section slotId
     * @param request Ad Request instance
     * @param transportParams transport params
     */
    public static AdSectionLoader<BannerSection> createWithSlotId(String slotId, AdRequest2 request, TransportParams transportParams) {
        return new SectionAdLoader(request, transportParams, null, slotId);
    }

    /**
     * Results are never cached, parsing goes to BannerSectionLoader, and request parameters
     * include the exclude list.
     */
    static class SectionLoaderCallbacks implements LoaderCallbacks<BannerSection> {

        @Override
        public boolean isCacheable() {
            return false;
        }

        @Override
        public StatLoader<BannerSection> getStatLoader() {
            return StatLoaderFactory.create();
        }

        @Override
        public AdLoader2<BannerSection> getSectionLoader() {
            return BannerSectionLoader.getFactory();
        }

        @Override
        public RequestParams getParamsProvider() {
            return ExcludeParamsProvider.create();
        }
    }
}

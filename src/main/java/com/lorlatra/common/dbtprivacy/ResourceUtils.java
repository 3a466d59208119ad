package com.lorlatra.common.dbtprivacy;

import android.content.Context;

/**
 * The GDPR resource lookups, plus string values for the privacy alerts.
 */
public class ResourceUtils extends com.lorlatra.common.gdpr.tools.ResourceUtils {

    /**
     * The id is not checked, so a missing resource makes getString throw
     * Resources.NotFoundException; check with checkResourceIdExisted first.
     */
    public static String getResourceStringValue(Context ctx, ResourceBean rb) {
        return ctx.getResources().getString(getResourceIdBy(ctx, rb));
    }
}

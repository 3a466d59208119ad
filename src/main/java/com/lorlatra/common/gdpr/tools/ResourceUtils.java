/*
 * Looks up resources by name and type in the app's own package, through Resources.getIdentifier.
 * ResourceBean carries the name/type pair that each helper takes.
 */
package com.lorlatra.common.gdpr.tools;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {
    public static int getResourceIdBy(Context ctx, ResourceBean rb) {
        String type = rb.getDefType();
        String imageResourceName = rb.getName();
        // Stays 0 when the type or name is null, which is also what getIdentifier returns when
        // nothing matches.
        int id = 0;
        if (type != null && imageResourceName != null) {
            Resources res = ctx.getResources();
            id = res.getIdentifier(imageResourceName, type, ctx.getPackageName());
        }
        return id;
    }

    public static boolean checkResourceIdExisted(Context ctx, ResourceBean rb) {
        String type = rb.getDefType();
        String imageResourceName = rb.getName();
        int id = 0;
        boolean isResourceId = false;
        if (type != null && imageResourceName != null) {
            Resources res = ctx.getResources();
            id = res.getIdentifier(imageResourceName, type, ctx.getPackageName());
            isResourceId = id != 0;
        }
        return isResourceId;
    }

    /**
     * Needs a resource that exists: an id of 0 makes Resources.getInteger throw
     * Resources.NotFoundException.
     */
    public static int getResourceIntegerValue(Context ctx, ResourceBean rb) {
        int id = getResourceIdBy(ctx, rb);
        Resources res = ctx.getResources();
        return res.getInteger(id);
    }

    public static class ResourceBean {
        private final String defType;
        private final String name;

        /**
         * Arguments are name first, then type, such as ("max_count", "integer").
         */
        public ResourceBean(String name, String defType) {
            this.name = name;
            this.defType = defType;
        }

        public String getName() {
            return name;
        }

        public String getDefType() {
            return defType;
        }
    }
}

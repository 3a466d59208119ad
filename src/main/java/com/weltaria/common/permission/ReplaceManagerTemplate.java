package com.weltaria.common.permission;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's current permission set, as PermissionAdapter compares it with the one saved last time.
 */
public class ReplaceManagerTemplate {
    private static ReplaceManagerTemplate instance;

    public static synchronized ReplaceManagerTemplate getInstance() {
        if (instance == null) {
            instance = new ReplaceManagerTemplate();
        }
        return instance;
    }

    /**
     * The manifest's dangerous permissions (see Permissions.getPermissions), in manifest order.
     */
    public Set<String> getPermissions() {
        // Reads PackageManager on every call and returns a new set, so callers may change it. The
        // LinkedHashSet drops repeats and keeps first-seen order.
        return new LinkedHashSet<>(Arrays.asList(Permissions.getPermissions()));
    }
}

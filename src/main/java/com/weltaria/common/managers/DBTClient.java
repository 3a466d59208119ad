package com.weltaria.common.managers;

import com.weltaria.common.utils.DBTLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理接口的注册表：registerManager 登记接口的实现类名，getManager 首次调用时创建实现并复用
 */
public class DBTClient {
    private static final String TAG = "DBT-DBTClient";
    private static final Map<Class<?>, String> managerClassNames = new HashMap<>();
    private static final Map<Class<?>, Object> managers = new HashMap<>();

    /**
     * Re-registering drops the cached instance, so the next getManager creates the newly named
     * class.
     */
    public static synchronized <T> void registerManager(Class<T> managerClass, String className) {
        managerClassNames.put(managerClass, className);
        managers.remove(managerClass);
    }

    /**
     * 未注册或实现类无法创建时返回 null
     */
    public static synchronized <T> T getManager(Class<T> managerClass) {
        Object manager = managers.get(managerClass);
        if (manager == null) {
            String className = managerClassNames.get(managerClass);
            if (className == null) {
                DBTLogger.LogE(TAG, "未注册 " + managerClass.getName());
                return null;
            }
            try {
                // The class needs a public no-argument constructor. Failures are not cached, so
                // each later call retries and logs again.
                manager = Class.forName(className).newInstance();
            } catch (Exception e) {
                DBTLogger.LogE(TAG, "无法创建 " + className + ": " + e);
                return null;
            }
            managers.put(managerClass, manager);
        }
        // Throws ClassCastException if the named class does not implement managerClass.
        return managerClass.cast(manager);
    }
}

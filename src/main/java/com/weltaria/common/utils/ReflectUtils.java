package com.weltaria.common.utils;

import java.lang.reflect.Field;

/**
 * 反射读写类的静态字段
 */
public class ReflectUtils {
    /**
     * Only static fields are handled, because get and set pass null as the instance.
     */
    private final Class<?> clazz;
    private Field field;

    private ReflectUtils(Class<?> clazz) {
        this.clazz = clazz;
    }

    public static ReflectUtils reflect(String className) throws ClassNotFoundException {
        // Class.forName also runs the class's static initializer.
        return new ReflectUtils(Class.forName(className));
    }

    /**
     * 选中静态字段，随后由 get() 读取
     */
    public ReflectUtils field(String name) throws NoSuchFieldException {
        field = clazz.getDeclaredField(name);
        // setAccessible lets private fields be read and written.
        field.setAccessible(true);
        return this;
    }

    /**
     * 替换静态字段的值
     */
    public ReflectUtils field(String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        field(name);
        field.set(null, value);
        return this;
    }

    /**
     * field(name) must be called first; this reads whichever field was selected last.
     */
    public Object get() throws IllegalAccessException {
        return field.get(null);
    }
}

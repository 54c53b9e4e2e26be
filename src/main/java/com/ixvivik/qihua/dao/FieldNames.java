package com.ixvivik.qihua.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Column names of an entity class for the reflection mapper of BaseDao: the public, non-static
 * fields in declaration order, leaving out fields marked {@code @Persisted(required = false)}.
 * The returned list is a new, modifiable list.
 */
public class FieldNames {

    public static List<String> forClass(Class<?> cls) {
        List<String> names = new ArrayList<String>();
        for (Field field : cls.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || field.isSynthetic()) {
                continue;
            }
            Persisted persisted = field.getAnnotation(Persisted.class);
            if (persisted != null && !persisted.required()) {
                continue;
            }
            names.add(field.getName());
        }
        return names;
    }
}

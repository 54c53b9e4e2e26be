/*
 * Field annotation kept at runtime, so reflection can read its required flag, which has no
 * default.
 */
package com.ixvivik.qihua.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Persisted

{
    boolean required();
}

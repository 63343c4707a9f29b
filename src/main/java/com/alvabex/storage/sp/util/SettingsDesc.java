/*
 * A field annotation retained at runtime so its text can be read by reflection; value is the
 * required description.
 */
package com.alvabex.storage.sp.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Human description of a settings field, listed by BaseSettings.getAllItemDescs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SettingsDesc {
    String value();
}

/*
 * Method-only marker annotation holding an int version, retained at runtime for both Java and
 * Kotlin so it can be read by reflection.
 */
package com.alvabex.hostcommon.proxy.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

/**
 * Add annotation to indicate the method is newly added.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.FUNCTION)
public @interface NewProxy {
    // A required element with no default, so every use must give a version, as in
    // @NewProxy(version = 313).
    int version();
}

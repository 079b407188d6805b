/*
 * Marks plugin methods that can be called by action name; testName labels each method's row in the
 * test menu.
 */
package com.skt.aicloud.sdk.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AICloudAnnotation {
	String testName() default "noName";
}

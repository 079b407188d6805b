/*
 * Marks a public field with one or more comma-separated JSON keys; runtime retention lets
 * ParsableData read it reflectively.
 */
package com.cysanix.cfw.old.lib.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectJson
{
    String value();
}

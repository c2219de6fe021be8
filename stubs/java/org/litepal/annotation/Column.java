package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Part of the small working replacement for LitePal (not served): marks a model field; an ignored
 * field is not stored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/**
	 * Unlike LitePal's Column, nullable and defaultValue can't be set here.
	 */
	boolean ignore() default false;

	boolean unique() default false;
}

package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

/** Part of the IM cloud replacement (io.rong is not served): which content a message provider shows, and how. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
	Class<? extends MessageContent> messageContent();

	boolean showPortrait() default true;

	boolean centerInHorizontal() default false;

	boolean hide() default false;

	boolean showWarning() default true;

	boolean showProgress() default true;

	boolean showSummaryWithName() default true;

	boolean showReadState() default false;
}

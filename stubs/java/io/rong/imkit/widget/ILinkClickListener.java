package io.rong.imkit.widget;

/** Part of the IM cloud replacement (io.rong is not served): told of a tap on a link in message text. */
public interface ILinkClickListener {
	boolean onLinkClick(String link);
}

/*
 * Declares an empty class with no fields or behavior.
 */
package org.lanvavo.college.rongIM.widget.provider;

public class VoiceInputProviderEx {}

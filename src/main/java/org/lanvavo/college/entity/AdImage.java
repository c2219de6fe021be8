package org.lanvavo.college.entity;

/**
 * An advertising image of the application list.
 */
public class AdImage {
}

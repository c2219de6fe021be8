package xtom.frame;

/** What the app's list rows carry as their tag: every BaseManager. */
public class BaseEntity {
}

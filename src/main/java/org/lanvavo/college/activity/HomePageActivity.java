package org.lanvavo.college.activity;

/**
 * Another name of HomePageActivity2 (a person's home page) that callers use.
 */
public class HomePageActivity extends HomePageActivity2 {
}

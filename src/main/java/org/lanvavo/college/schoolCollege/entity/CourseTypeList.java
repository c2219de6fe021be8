/*
 * Declares a class with no members.
 */
package org.lanvavo.college.schoolCollege.entity;

public class CourseTypeList {

}

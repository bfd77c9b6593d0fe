/*
 * Declares an empty public class with no fields or behaviour of its own.
 */
package com.seltaLix.stdachievements.Group;

public class Group {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.sylarel.common;

public class Test {

}

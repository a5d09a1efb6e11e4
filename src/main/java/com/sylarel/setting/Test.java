/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.sylarel.setting;

public class Test {

}

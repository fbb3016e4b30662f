/*
 * Declares an empty class with no fields or methods.
 */
package com.welleno.base;

public class Test {
}

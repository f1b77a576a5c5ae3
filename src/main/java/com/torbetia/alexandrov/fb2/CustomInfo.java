/*
 * Declares an empty class with no fields or methods.
 */
package com.torbetia.alexandrov.fb2;

public class CustomInfo {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.zenvivik.bleclient.util;

public class CodeHints {
}

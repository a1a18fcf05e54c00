/*
 * Declares an empty public class with no fields or methods.
 */
package com.belnelor.bl;

public class JsonParser {
}

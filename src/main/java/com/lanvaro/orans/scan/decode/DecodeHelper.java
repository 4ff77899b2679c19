/*
 * Declares an empty package-private class with no members.
 */
package com.lanvaro.orans.scan.decode;

class DecodeHelper {
}

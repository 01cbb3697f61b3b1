/*
 * Holds one label and value text pair, both starting as empty strings rather than null.
 */
package com.velrilia.andTest;

class StringPair {

    String label = "";
    String value = "";

}

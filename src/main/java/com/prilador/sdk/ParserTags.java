/*
 * Holds one string constant whose value equals its own name, "ad_type".
 */
package com.prilador.sdk;

public class ParserTags {
    public static final String ad_type = "ad_type";
}

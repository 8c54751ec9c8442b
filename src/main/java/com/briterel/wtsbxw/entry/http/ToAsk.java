/*
 * Question request body with text content and an imgUrls string.
 */
package com.briterel.wtsbxw.entry.http;

public class ToAsk {
    public String content;
    public String imgUrls;
}

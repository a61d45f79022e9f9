/*
 * Declares a Thread subclass with no members, so running it does nothing.
 */
package com.draremex.http;

public class GetHTTPdata2 extends Thread {
}

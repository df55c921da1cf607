package com.e.a;

/**
 * Stand-in for the download library's default retry policy (not served by any registry): the connect/read timeout
 * of one attempt and how many more attempts a request gets after an I/O failure.
 */
public class a_2 {
    final int timeoutMs = 20000;
    final int retries = 1;
}

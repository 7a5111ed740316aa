package com.jijon.net.http;

/**
 * Marker of a class that builds the request parameter maps sent by HttpMultiTask.
 */
public interface HttpDefProtocol {
}

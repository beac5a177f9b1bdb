package com;

/**
 * Bound of the parameters an adapter gets from the ad server.
 */
@Deprecated
public interface ServerParameters {
}

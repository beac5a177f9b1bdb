package com;

/**
 * Bound of the extra parameters an adapter takes.
 */
@Deprecated
public interface AdditionalParameters {
}

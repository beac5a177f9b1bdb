/*
 * Holds the ErrorCode and Gender enums, neither of which declares any constants.
 */
package com;

/**
 * Types shared by the ad adapters.
 */
@Deprecated
public final class AdConstants {

    public enum ErrorCode {
    }

    public enum Gender {
    }
}

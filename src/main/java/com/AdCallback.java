package com;

/**
 * Handed to the ad service with each load or show; every caller passes an empty one.
 */
public interface AdCallback
{
}

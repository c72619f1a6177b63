package com.zaltevel.platform.request;

/**
 * Adds no members to NetRequest and cannot be subclassed.
 */
public final class DefaultRequest extends NetRequest 
{
}

package com.zaltevel.platform.request;

/**
 * Adds no members to RequestBase and cannot be subclassed.
 */
public final class DefaultRequest extends RequestBase 
{
}

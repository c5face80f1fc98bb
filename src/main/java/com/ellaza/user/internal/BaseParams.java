package com.ellaza.user.internal;

/**
 * Base of the request bodies; declares no fields, so it adds nothing to their JSON.
 */
public class BaseParams {
}

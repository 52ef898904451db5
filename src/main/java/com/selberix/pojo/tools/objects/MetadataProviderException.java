package com.selberix.pojo.tools.objects;

import com.selberix.objects.CacheException;

/**
 * Exception raised by metadata providers, carrying a message.
 */

public class MetadataProviderException extends CacheException {

	/**
	 * Carries only a message and wraps no cause.
	 */
	public MetadataProviderException(String message){
		super(message);
	}
}

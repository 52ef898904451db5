package com.selberix.pojo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field or accessor to a binary (BLOB) or character (CLOB) stream; the type has no
 * default. Fetched lazily unless said otherwise.
 */
@Target({ElementType.FIELD,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)

public @interface Lob {
	public LobType type();
	public FetchType fetch() default FetchType.LAZY;
}

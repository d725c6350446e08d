/*
 * Checked exception that carries an optional message and a fixed serialization version.
 */
package com.galmevik.android.util;

import java.io.Serializable;

public class Base64DecoderException extends Exception implements Serializable{

	public Base64DecoderException() {
		super();
	}

	public Base64DecoderException(String s) {
		super(s);
	}

	private static final long serialVersionUID = 1L;

}

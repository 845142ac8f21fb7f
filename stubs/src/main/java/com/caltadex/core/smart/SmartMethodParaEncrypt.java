/* Stand-in for the framework com.caltadex.core (not in the tree): encodes and decodes action parameters. */
package com.caltadex.core.smart;

public interface SmartMethodParaEncrypt {
	String encode(String value);

	String decode(Object value);
}

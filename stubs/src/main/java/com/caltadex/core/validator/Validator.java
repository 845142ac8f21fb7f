/* Stand-in for the framework com.caltadex.core (not in the tree): a value check; errorMessage() gives the reason or the transformed value. */
package com.caltadex.core.validator;

public interface Validator {
	boolean validate(Object value);

	String errorMessage();
}

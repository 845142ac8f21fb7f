/* Stand-in for the framework com.caltadex.core (not in the tree): annotation read by reflection. */
package com.caltadex.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface SmartParaEncryptor {
	String validator() default "";
}

// Stand-in for RxBus by hwangjr (library, not served): only the members this project calls.
package com.hwangjr.rxbus.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Tag {
    /** Tag of untagged posts and of subscribers that name no tag. */
    String DEFAULT = "rxbus_default_tag";

    String value() default DEFAULT;
}

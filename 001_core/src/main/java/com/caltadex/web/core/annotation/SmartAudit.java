package com.caltadex.web.core.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <b>功能：审计跟踪所需要的注解</b><br>
 * 1.通过此注解，可以将对应的处理方法，增加审计跟踪处理<br>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SmartAudit {

    /**
     * 审计跟踪业务
     * @return
     */
    String type();
}

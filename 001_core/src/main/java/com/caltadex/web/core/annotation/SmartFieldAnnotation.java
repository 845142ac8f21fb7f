package com.caltadex.web.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime so the attributes can be read by reflection on entity fields.
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface SmartFieldAnnotation {
	
	/**
	 *   是否必填
	 * @return required.
	 */
	public boolean required() default false;
	
	/**
	 *   字段描述信息
	 * @return field description
	 */
	public String description();
	
	
	/**
	 *   字段默认值
	 * @return default Value
	 */
	public String defaultValue() default "";
	
	/**
	 * 是否是查询条件
	 * @return isSearchCondition.
	 */
	public boolean isSearchCondition() default false;

	/**
	 * 如果 enumName 非空, 那么字段内容只能和字段中的内容一致
	 * @return enumClass Name.
	 */
	public String enumName() default "";
	
	/**
	 * 和 refCondition 配合使用，定义参考字段(相当于SQL中table.column)
	 * @return reference Table Name
	 */
	public String referenceTable() default "";
	
	/**
	 * 参考字段(相当于SQL中table.column) referenceColumn
	 * @return reference column Name.
	 */
	public String referenceColumn()  default "";
	
	/**
	 * 参考字段名字（类别配置等显示名字)
	 * @return reference display name.
	 */
	public String referenceDisplayColumn()  default "";
	
	/**
	 * 参考字段条件，参考字段(相当于SQL中table.column)
	 * @return ref condition.
	 */
	public String refCondition() default "";
	
	/**
	 * 是否检查数值
	 * @return is check Value Range.
	 */
	public boolean checkValueRange() default false;

     /**
      * checkValueRange是为false,该字段失效
      * @return minValue.
      */
	public long minValue() default 0L;

	/**
     * checkValueRange是为false,该字段失效
     * @return maxValue.
     */
	public long maxValue() default 0L;
	
	 /**
     * 最小长度
     * @return min length.
     */
	public int minLength() default 0;

	/**
     * 最大长度
     * @return max length.
     */
	public int maxLength() default 0;
	
	// minDate and maxDate share the same default, so an unset pair gives an empty-width range.
	public String minDate() default "1970-01-01 00:00:00";
	
	public String maxDate() default "1970-01-01 00:00:00";
	
	
	 /**
     * 自动生成器，如果为空表示不需要
     * @return source generate type
     */
	public String generator() default "";
	
	// An empty string is the default for this and dictName, meaning not set.
	public String generatorPrefix() default "";
	
	public String dictName() default "";

}

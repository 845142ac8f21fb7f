/*
 * JPA entity for a row of sys_festival_def: a named holiday period with a year and a type, bounded
 * by a start and an end date, and exposed through the CalFestivalDefEntity interface. Unknown
 * properties are ignored when it is read from JSON, so extra request fields do not fail binding.
 */
package com.caltadex.web.system.utility.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;
import com.caltadex.web.core.bean.CalFestivalDefEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 节假日定义
 *
 */
@Entity
@Table(name = "sys_festival_def")
@SmartComment("节假日定义")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysFestivalDef implements Serializable, CalFestivalDefEntity {

	private static final long serialVersionUID = 6502264985207471367L;

	/**
	 * Drawn from sequence SQ_SYS_FESTIVAL_DEF one value at a time, as allocationSize is 1.
	 */
	@Id
    @SequenceGenerator(name = "_generated_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_FESTIVAL_DEF")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "_generated_id")
    @Column(name = "id", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "ID", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer id;

    /**
     * No nullable flag is given, so the column accepts null.
     */
    @Column(name = "name", length = 64)
    @SmartFieldAnnotation(description = "节假日名称", checkValueRange = false, minLength = 0, maxLength = 64)
    private String name;

    /**
     * Stored as a plain integer; nothing here checks it against the dates.
     */
    @Column(name = "year", length = 10)
    @SmartFieldAnnotation(description = "年度", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer year;

    @Column(name = "festival_type", length = 10)
    @SmartFieldAnnotation(description = "节假日类型", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer festivalType;

    /**
     * 开始日期(含)
     */
    @Column(name = "start_date", length = 19)
    @SmartFieldAnnotation(description = "开始日期", checkValueRange = false, minDate = "1970-01-01 00:00:00", maxDate = "1970-01-01 00:00:00")
    private Date startDate;

    /**
     * 结束日期(不含)
     */
    @Column(name = "end_date", length = 19)
    @SmartFieldAnnotation(description = "结束日期", checkValueRange = false, minDate = "1970-01-01 00:00:00", maxDate = "1970-01-01 00:00:00")
    private Date endDate;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getFestivalType() {
        return festivalType;
    }

    public void setFestivalType(Integer festivalType) {
        this.festivalType = festivalType;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Inclusive bound: a three-day holiday starting on day D has startDate on D and endDate on
     * D+3, the first day after it.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Because endDate is exclusive, it equals the startDate of a holiday that follows directly, so
     * two adjacent periods do not overlap.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

}

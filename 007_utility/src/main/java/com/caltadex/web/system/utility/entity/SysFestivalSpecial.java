/*
 * Persists one adjusted holiday date in sys_festival_special: the date, the holiday it belongs to,
 * and a flag that says whether the date is a working day. The class also implements
 * CalFestivalSpecialEntity. isWorkDay turns the flag into a boolean through getWorkDayFlag, which
 * reads a missing flag as 0. The id is drawn from the sequence SQ_SYS_FESTIVAL_SPECIAL, one value
 * for each new row.
 */
package com.caltadex.web.system.utility.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;
import com.caltadex.web.core.bean.CalFestivalSpecialEntity;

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
 * 节假日调休定义
 *
 */
@Entity
@Table(name = "sys_festival_special")
@SmartComment("节假日调休定义")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysFestivalSpecial implements Serializable, CalFestivalSpecialEntity {

	private static final long serialVersionUID = -3187807945838831079L;

	@Id
    @SequenceGenerator(name = "_generated_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_FESTIVAL_SPECIAL")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "_generated_id")
    @Column(name = "id", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "ID", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer id;

    @Column(name = "work_day_flag", length = 10)
    @SmartFieldAnnotation(description = "是否工作日", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer workDayFlag;

    /**
     * 指定的那一天
     */
    @Column(name = "sp_date", length = 19)
    @SmartFieldAnnotation(description = "日期", checkValueRange = false, minDate = "1970-01-01 00:00:00", maxDate = "1970-01-01 00:00:00")
    private Date spDate;

    /**
     * festivalId is a plain column with no JPA relation, so the holiday's own row is not loaded
     * with this one.
     */
    @Column(name = "festival_id", length = 10)
    @SmartFieldAnnotation(description = "所属节假日", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer festivalId;


    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setWorkDayFlag(Integer workDayFlag) {
        this.workDayFlag = workDayFlag;
    }

    /**
     * 是否为工作日
     */
    public Integer getWorkDayFlag() {

        // A null flag reads as 0, so callers of this getter always get a number and isWorkDay
        // never meets a null.
        return workDayFlag == null ? 0 : workDayFlag;
    }

    public void setSpDate(Date spDate) {
        this.spDate = spDate;
    }

    /**
     * 获取特定日期
     */
    public Date getSpDate() {
        return spDate;
    }

    public void setFestivalId(Integer festivalId) {
        this.festivalId = festivalId;
    }

    public Integer getFestivalId() {
        return festivalId;
    }


    /**
     * 是否为调休后的工作日
     */
    public boolean isWorkDay() {
        // Only a flag of exactly 1 counts as a working day: 1 gives true, while 0, 2 or a null
        // flag (read as 0) give false.
        return (getWorkDayFlag().equals(1));
    }


}

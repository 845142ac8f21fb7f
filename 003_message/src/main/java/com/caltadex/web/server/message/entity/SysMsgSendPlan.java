/*
 * Maps one row of sys_msg_send_plan, a rule for when messages go out: a send style, a delay
 * counted in a unit, and a daily start and end hour. The style and unit columns hold enum ordinals
 * from SendStyle and DelayType, and most getters swap a null column for a default so callers can
 * unbox them safely. The deprecated calculateSendTime reads those getters and the current clock to
 * turn a timed plan into an absolute send time in epoch milliseconds, with 0 meaning no time.
 * sendTime lives only in memory.
 */
package com.caltadex.web.server.message.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;
import com.caltadex.web.core.util.WorkDaysCalculator;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 消息发送计划表(SysMsgSendPlan)
 */@Entity
@Table(name = "sys_msg_send_plan")
@SmartComment(value = "消息发送计划")
public class SysMsgSendPlan implements Serializable {

    private static final long serialVersionUID = 3906118602141726671L;

    @Id
    @SequenceGenerator(name = "_generated_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_MSG_SEND_PLAN")
    @GeneratedValue(strategy=GenerationType.AUTO,generator="_generated_id")
    @Column(name = "id", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "发送计划ID", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer id;
    
    /**
     * The only field in this class with checkValueRange enabled, requiring 1 to 32 characters.
     */
    @Column(name = "name", length = 32, nullable = false)
    @SmartFieldAnnotation(description = "名称", checkValueRange = true, minLength = 1, maxLength = 32 )
    private String name;

    /**
     * Holds a SendStyle ordinal, which is what calculateSendTime compares it with.
     */
    @Column(name = "send_style", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "发送模式", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer sendStyle;
    
    @Column(name = "delay_time", length = 19, nullable = false)
    @SmartFieldAnnotation(description = "延迟时间", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer delayTime;
    
    /**
     * Holds a DelayType ordinal, 0 for seconds up to 4 for work days.
     */
    @Column(name = "delay_unit", length = 19, nullable = false)
    @SmartFieldAnnotation(description = "时间单位", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer delayUnit;
    
    /**
     * Hour of day added to the work-day date when the delay unit is WORK_DAYS.
     */
    @Column(name = "day_start_hour", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "一天的开始时间", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer dayStartHour;
    
    @Column(name = "day_end_our", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "一天的结束时间", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer dayEndOur;
    
    @Column(name = "user_id", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "禁用状态", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer userId;
    
    /**
     * Unlike the other numeric getters, getDisabled gives no default and can return null.
     */
    @Column(name = "disabled", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "禁用状态", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer disabled;
    
    /**
     * Transient and set only through its setter; calculateSendTime returns its result and does not
     * store it here.
     */
    @Transient
    private Date sendTime;
    

    //发送模式
    public static enum SendStyle
    {
    	/**
    	 * Stored rows hold these ordinals (0, 1, 2), so reordering or inserting constants changes
    	 * what existing rows mean.
    	 */
    	NOW, //立即发送
    	WEEK_DAY,  //工作日发送
    	TIMER_SEND, //定时发送
    }
    
    //延迟时间单位
    public static enum DelayType
    {
    	/**
    	 * Ordinals 0 to 4 are the stored delayUnit codes, so the order must stay fixed.
    	 */
    	SECONDS, //秒
    	MINUTES, //分钟
    	HOURS,
    	DAYS,
    	WORK_DAYS, //工作日
    }
    
    
    public SysMsgSendPlan() {
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return this.id;
    }

    public void setSendStyle(Integer sendStyle) {
        this.sendStyle = sendStyle;
    }

    public Integer getSendStyle() {
        // Null becomes -1, which matches no SendStyle ordinal and lets callers unbox without a
        // NullPointerException.
        return sendStyle == null ? -1 : sendStyle;
    }
    
    public void setDayStartHour(Integer dayStartHour) {
        this.dayStartHour = dayStartHour;
    }

    public Integer getDayStartHour() {
        // Defaults to 9 and getDayEndOur to 18 when the column is null.
        return dayStartHour == null ? 9 : dayStartHour;
    }

    public void setDayEndOur(Integer dayEndOur) {
        this.dayEndOur = dayEndOur;
    }

    public Integer getDayEndOur() {
        return dayEndOur == null ? 18 : dayEndOur;
    }
    
    public void setDisabled(Integer disabled) {
        this.disabled = disabled;
    }

    public Integer getDisabled() {
        return this.disabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getUserId() {
        return userId == null ? 0 : userId ;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getDelayTime() {
        // Null counts as a zero delay, so the arithmetic in calculateSendTime sees a number.
        return delayTime == null ? 0 : delayTime;
    }

    public void setDelayTime(Integer delayTime) {
        this.delayTime = delayTime;
    }

    public Integer getDelayUnit() {
        return delayUnit == null ? 0 : delayUnit;
    }

    public void setDelayUnit(Integer delayUnit) {
        this.delayUnit = delayUnit;
    }
    
    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    
    /**
     * Returns epoch milliseconds for a TIMER_SEND plan with a known unit, and 0L in every other
     * case, including failure.
     */
    @Deprecated
    public Long calculateSendTime(){
    	// Both getters default null columns, so these int unboxings cannot throw.
    	int unit = getDelayUnit();
    	int send_style = getSendStyle();
    	Date nowDate = new Date();
    	long now = nowDate.getTime();
    	
    	//只有TIMER_SEND会得到非0的发送时间
    	if (send_style == SendStyle.TIMER_SEND.ordinal())
    	{
	    	// For example, a delay of 30 with unit SECONDS gives now plus 30000 ms.
	    	if (unit == DelayType.SECONDS.ordinal()){
	    		return now + getDelayTime()*1000;
	    	}else if(unit == DelayType.MINUTES.ordinal()){
	    		return now + getDelayTime()*60*1000;	
	    	}else if(unit == DelayType.HOURS.ordinal()){
	    		return now + getDelayTime()*3600*1000;
	    	}else if(unit == DelayType.DAYS.ordinal()){
	    		// The 24L makes the product long; a delay of 2 days adds 2*24*3600*1000 =
	    		// 172800000 ms.
	    		return now + getDelayTime()*24L*3600*1000;
	    	}else if (unit == DelayType.WORK_DAYS.ordinal()){
	    		try {
					// Takes the date the calculator returns for delayTime work days and adds
					// dayStartHour hours; with the default 9 that adds 32400000 ms.
					return WorkDaysCalculator.getWorkDateAfterNow(getDelayTime()).getTime() +
							getDayStartHour() * 3600*1000;
				} catch (Exception e) {
					// Any exception from the work-day calculation gives the same 0L as no
					// scheduled time.
					return 0L;
				}
	    	}
    	}
    	else if (getSendStyle().equals(-1))
    	{
    		//周末的时间顺延到周一
    		//注意： Calendar.SUNDAY = 1, SATURDAY = 7
			int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			if(dayOfWeek==Calendar.SATURDAY){
				now += 2*24*3600*1000;
			}else if(dayOfWeek==Calendar.SUNDAY){
				now += 24*3600*1000;
			}
    	}
    	
    	// Reached for NOW, WEEK_DAY, a null style and a TIMER_SEND whose unit matches no
    	// DelayType, so each of these returns 0L.
    	return 0L;
    }
}

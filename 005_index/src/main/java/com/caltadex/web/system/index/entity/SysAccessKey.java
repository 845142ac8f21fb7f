/*
 * Maps the sys_access_key table as a JPA entity, one row per key that its description calls a
 * no-login access key. Each row holds a name, a client identifier, the key string, a validity
 * window from startDate to expiredDate, a tenant id, a disabled flag and a bound user. The class
 * itself only stores and returns these values and performs no checks, so any rule about the window
 * or the flag lives in the code that reads these rows.
 */
package com.caltadex.web.system.index.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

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
 * <br>
 * 描述:免登陆密钥定义表<br>
  */

@Entity
@Table(name="sys_access_key")
@SmartComment("免登陆密钥定义表")
public class SysAccessKey implements Serializable{

	/**
	 * Fixed serialization version; changing it stops previously serialized instances from
	 * deserializing into this class.
	 */
	private static final long serialVersionUID = -4503797735973781956L;
	
	/**
	 * Primary key filled in by the persistence provider from sequence SQ_SYS_ACCESS_KEY when the
	 * row is first persisted, and null until then. With allocationSize 1, each insert draws one
	 * value from the sequence rather than reserving a block.
	 */
	@Id
	@SequenceGenerator(name="_generated_id",allocationSize=1,initialValue=1,sequenceName="SQ_SYS_ACCESS_KEY")
	@GeneratedValue(strategy = GenerationType.AUTO,generator="_generated_id")
	@Column(name = "id", length = 10, nullable = false)
	@SmartFieldAnnotation(description = "序号", checkValueRange = false, minValue = 0, maxValue = 0)
	private Integer id;
	
	@Column(name = "name", length = 128, nullable = false)
	@SmartFieldAnnotation(description = "名称", checkValueRange = false, minLength = 0, maxLength = 128)
	private String name;
	
	@Column(name = "client_id", length = 128, nullable = false)
	@SmartFieldAnnotation(description = "客户端标识符", checkValueRange = false, minLength = 0, maxLength = 128)
	private String clientId;
	
	/**
	 * Start and end of the key's validity window; both columns are mapped as not nullable, so both
	 * dates need to be set before the row is saved.
	 */
	@Column(name = "start_date", length = 19, nullable = false)
	@SmartFieldAnnotation(description = "开始日期", checkValueRange = false, minDate = "1970-01-01 00:00:00", maxDate = "1970-01-01 00:00:00")
	private Date startDate;
	
	@Column(name = "expired_date", length = 19, nullable = false)
	@SmartFieldAnnotation(description = "过期时间", checkValueRange = false, minDate = "1970-01-01 00:00:00", maxDate = "1970-01-01 00:00:00")
	private Date expiredDate;
	
	/**
	 * The key string itself, limited to 256 characters by the column mapping.
	 */
	@Column(name = "access_key", length = 256, nullable = false)
	@SmartFieldAnnotation(description = "访问密钥", checkValueRange = false, minLength = 0, maxLength = 256)
	private String accessKey;
	
	@Column(name = "company_id", length = 10, nullable = false)
	@SmartFieldAnnotation(description = "租戶ID", checkValueRange = false, minValue = 0, maxValue = 0)
	private Integer companyId;
	
	/**
	 * Disabled state stored as an integer; this class gives no meaning to particular values.
	 */
	@Column(name = "disabled", length = 10, nullable = false)
	@SmartFieldAnnotation(description = "禁用状态", checkValueRange = false, minValue = 0, maxValue = 0)
	private Integer disabled;
	
	/**
	 * Bound user, kept as a string of up to 64 characters rather than as an Integer like the other
	 * ids.
	 */
	@Column(name = "bind_user", length = 64, nullable = false)
	@SmartFieldAnnotation(description = "绑定用户ID", checkValueRange = false, minValue = 0, maxValue = 0)
	private String bindUser;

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

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientId() {
		return clientId;
	}

	/**
	 * Stores the caller's Date object without copying it, so later changes to that object show up
	 * in this entity.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setExpiredDate(Date expiredDate) {
		this.expiredDate = expiredDate;
	}

	public Date getExpiredDate() {
		return expiredDate;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setDisabled(Integer disabled) {
		this.disabled = disabled;
	}

	public Integer getDisabled() {
		return disabled;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public String getBindUser() {
		return bindUser;
	}

	public void setBindUser(String bindUser) {
		this.bindUser = bindUser;
	}
	
	
}

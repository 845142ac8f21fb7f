/*
 * Maps sys_ak_module_link, which grants an access key access to a module, one module per row. The
 * key is referenced by akId, and the module is given both as a URL pattern and as the id of a
 * sys_action_info row. No JPA relationship is declared, so loading a link does not load the key or
 * the action.
 */
package com.caltadex.web.system.index.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 描述:系统免登陆密钥与模块访问权限关系表 <br>
  */
@Entity
@Table(name="sys_ak_module_link")
@SmartComment("系统免登陆密钥与模块访问权限关系表")
public class SysAkModuleLink implements Serializable{

	/**
	 * Fixed serialization version for stored or transferred instances.
	 */
	private static final long serialVersionUID = -8464852023576776997L;

	/**
	 * Generated from sequence SQ_SYS_AK_MODULE_LINK on first persist, with allocationSize 1.
	 */
	@Id
	@SequenceGenerator(name="_generated_id",allocationSize=1,initialValue=1,sequenceName="SQ_SYS_AK_MODULE_LINK")
	@GeneratedValue(strategy = GenerationType.AUTO,generator="_generated_id")
	@Column(name = "id", length = 10, nullable = false)
	@SmartFieldAnnotation(description = "序号", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer id;
	
	/**
	 * Id of the access key that owns this grant, as its description states; a key with several
	 * modules has several rows.
	 */
	@Column(name = "ak_id", length = 10, nullable = false)
	@SmartFieldAnnotation(description = "访问密钥ID", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer akId;
	
	/**
	 * URL pattern of the module, up to 128 characters. The property is spelled moduleParttern, and
	 * that spelling is part of the accessor names and of any query that names the property.
	 */
	@Column(name = "module_parttern", length = 128, nullable = false)
	@SmartFieldAnnotation(description = "模块URL标识符", checkValueRange = false, minLength = 0, maxLength = 128)
    private String moduleParttern;
	
	/**
	 * Id of the matching sys_action_info row, as the description states.
	 */
	@Column(name = "action_id", length = 10, nullable = false)
	@SmartFieldAnnotation(description = "模块Id，对应sys_action_info", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer actionId;

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setAkId(Integer akId) {
		this.akId = akId;
	}

	public Integer getAkId() {
		return akId;
	}

	public void setModuleParttern(String moduleParttern) {
		this.moduleParttern = moduleParttern;
	}

	public String getModuleParttern() {
		return moduleParttern;
	}

	public void setActionId(Integer actionId) {
		this.actionId = actionId;
	}

	public Integer getActionId() {
		return actionId;
	}
	

}

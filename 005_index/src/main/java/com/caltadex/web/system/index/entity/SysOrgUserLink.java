/*
 * Maps sys_org_user_link, one row for each membership of a user in an organisation, with the
 * user's manager level there and a default-organisation value. The fields are public, so callers
 * can bypass the accessors. The getters turn a null managerLevel or defaultOrg into 0, but direct
 * field reads do not.
 */
package com.caltadex.web.system.index.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name="sys_org_user_link")
public class SysOrgUserLink implements Serializable {
	private static final long serialVersionUID = 5002036675290363133L;
	/**
	 * Generated from sequence SQ_SYS_ORG_USER_LINK on first persist, and mapped as unique.
	 */
	@SequenceGenerator(name="org_user_link_id",allocationSize=1,initialValue=1,sequenceName="SQ_SYS_ORG_USER_LINK")
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO,generator="org_user_link_id")
    @Column(name = "id", unique = true, nullable = false)
    public Integer id;

    // 用户所在的机构ID
    @Column(name = "org_id")
    public Integer orgId;

    // 用户ID
    @Column(name = "user_id")
    public Integer userId;

    // 用户在所在机构中的管理权限等级
    @Column(name = "manager_level")
    public Integer managerLevel=0;

    /**
     * Starts at 0 on new instances, just as managerLevel does.
     */
    @Column(name = "default_org")
    public Integer defaultOrg=0;

    public Integer getId(){
        return id;
    }
    /**
     * Returns 0 when the field is null, for example after a row with a NULL manager_level is
     * loaded or after setManagerLevel(null), so unboxing the result never throws.
     */
    public Integer getManagerLevel(){
        return managerLevel==null?0:managerLevel;
    }

    /**
     * Accepts null; the field then holds null, while getManagerLevel still reports 0.
     */
    public void setManagerLevel(Integer managerLevel){
        this.managerLevel=managerLevel;
    }

    public void setId(Integer id){
        this.id=id;
    }

    public Integer getOrgId(){
        return orgId;
    }

    public void setOrgId(Integer orgId){
        this.orgId=orgId;
    }

    public Integer getUserId(){
        return userId;
    }
    public void setUserId(Integer userId){
        this.userId=userId;
    }
    /**
     * Same null-to-0 rule as getManagerLevel, applied to defaultOrg.
     */
    public Integer getDefaultOrg(){
        return defaultOrg==null?0:defaultOrg;
    }

    public void setDefaultOrg(Integer defaultOrg) {
        this.defaultOrg = defaultOrg;
    }
}

/*
 * Holds one row of the SYS_WEB_USER table mapped through JPA, plus transient session data filled
 * in after login such as roles, organizations, authorities and login details. setRoleList picks
 * the default role and setOrgList picks the default organization. The id, code, name and level
 * getters then read from those choices. The image_location column is also parsed by
 * getDisabledTimeRangeList into weekly blocked time windows, which checkRule tests a timestamp
 * against. The user-type catalogue is static state shared by every instance, injected by
 * setUserTypeDef or loaded once by assembleUserType.
 */
package com.caltadex.web.system.index.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.caltadex.core.cache.ISessionUser;
import com.caltadex.core.i18n.I18n;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;
import com.caltadex.web.core.util.PasswordUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.springframework.util.StringUtils;

/**
 * 系统内置用户表，维护系统内置用户信息
 */
@Entity
@Table(name = "SYS_WEB_USER")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysUser implements ISessionUser {
    /**
     * Reads serialNo as a millisecond count, so the constructor's "0" gives 0. A null or empty
     * serialNo gives the current time, and a non-numeric one makes Long.parseLong throw
     * NumberFormatException.
     */
    public long lastPwdChangeTime() {
        if (this.serialNo != null && !this.serialNo.isEmpty()) {
            return Long.parseLong(serialNo);
        }
        return System.currentTimeMillis();
    }

    /**
     * Cache filled on the first getDisabledTimeRangeList call. Later changes to imageLocation are
     * not seen until setDisabledTimeRangeList(null) clears it.
     */
    @Transient
    private List<Map<String, Object>> disabledTimeRangeList;
    
    /**
     * Parses imageLocation as entries separated by ";", each of the form days_start_end, into maps
     * with keys "days", "startTime" and "endTime". A null imageLocation returns a fresh empty list
     * without touching the cache.
     */
    public List<Map<String, Object>> getDisabledTimeRangeList() {
        if (imageLocation==null) {
            return new ArrayList<>();
        }
        // The UTC zone makes a parsed "HH:mm" land on 1970-01-01 UTC, so getTime() is exactly the
        // milliseconds since midnight.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (this.disabledTimeRangeList==null) {
            disabledTimeRangeList = new ArrayList<>();
            String[] dayTimeStrs = imageLocation.split(";");
            for (String dayTimeStr : dayTimeStrs) {
                Map<String, Object> disabledTimeRange = new HashMap<>();
                // An entry without exactly three "_" parts is skipped. The constructor's default
                // "resources/images/user.png" has no "_", so it yields an empty list.
                String[] list = dayTimeStr.split("_");
                if (list.length!=3) {
                    continue;
                }
                // Each character position is a day index matching checkRule's DAY_OF_WEEK - 1,
                // with Sunday at 0. For example, "0111110" gives days [1,2,3,4,5], Monday to
                // Friday.
                char[] charArray = list[0].toCharArray();
                List<Integer> days = new ArrayList<>();
                for (int i = 0; i < charArray.length; i++) {
                    char c = charArray[i];
                    if (c=='1') {
                        days.add(i);
                    }
                }
                try {
                    // For example, "09:30" parses to 34200000 and "18:00" to 64800000. The modulo
                    // keeps the value within one day.
                    Long startTime = format.parse(list[1]).getTime()%86400000L;
                    Long endTime = format.parse(list[2]).getTime()%86400000L;
                    disabledTimeRange.put("days", days);
                    disabledTimeRange.put("startTime", startTime);
                    disabledTimeRange.put("endTime", endTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
                disabledTimeRangeList.add(disabledTimeRange);
            }
        }
        return disabledTimeRangeList;
    }

    public void setDisabledTimeRangeList(List<Map<String, Object>> disabledTimeRangeList) {
        this.disabledTimeRangeList = disabledTimeRangeList;
    }

    public interface FIND_CATEGORY {

        int CATEGORY_DEFAULT = 0; 
        int CATEGORY_ORG = 1; 
        int CATEGORY_ROLE =  2; 
        int CATEGORY_ONLINEUSER = 3; 
    }

	private static final long serialVersionUID = -4489020296558795196L;
	/**
	 * Last part of the fallback default password built in defaultEncrptyPwd.
	 */
	private static final String defaultPwdSuffix = "123456";
	
	/**系统用户类型 0为正常用户*/
	public static int NORMAL_USER = 0; 
	/**系统用户类型 1为禁用用户*/
	public static int DISABLED_USER = 1;
	/**系统用户 休眠用户*/
	public static int SLEEP_USDER = 2;
	/**
	 * Written into disabled by setDeleted, and it is the same -1 that isTimeoutAccount tests for.
	 */
	public static int DELETED_USER = -1;
	/**密码正常状态*/
	public static final Integer PWD_NORMAL = 0;
	/**
	 * Compared against state in isOrginalPwdLogin. The constructor sets state to PWD_NORMAL
	 * instead.
	 */
	public static int PWD_OUT_OF_DATE = -1;

	/**
	 * String keys for a user described as a map, one for each listed property.
	 */
	public interface USER_MAP_KEY {
		
        /** ID */
        String KEY_ID = "id";

        /** 用户名 */
        String KEY_USER_NAME = "userName";

        /** 真实姓名 */
        String KEY_REAL_NAME = "realName";

        /** 密码 */
        String KEY_PASSWORD = "password";

        /** 邮箱 */
        String KEY_EMAIL = "email";

        /** 手机号码 */
        String KEY_PHONE = "phone";

        /** 头像路径*/
        String KEY_IMAGELOCATION = "imageLocation";

        /** 是否管理员 */
        String KEY_ADMIN = "admin";

        /** 是否 禁用 */
        String KEY_DISABLED = "disabled";

        /** 个人中心首页路径 */
        String KEY_HOMEURL = "homeUrl";

        /** 最近登录 */
        String KEY_LASTLOGIN = "lastLogin";
    }

	/**
	 * allocationSize 1 means each insert draws the next value from SQ_SYS_WEB_USER, with no ids
	 * reserved in blocks.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO,generator="user_id")
    @javax.persistence.SequenceGenerator(name = "user_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_WEB_USER")
    @Column(name = "id", unique = true, nullable = false)
    @SmartFieldAnnotation(description = "用户ID",checkValueRange = false,minLength = 2,maxLength = 30)
	private Integer id;

    /*
	 * 系统用户表用户名
	 */
	@Column(name = "user_name", length = 30, unique = true, nullable = false)
    @SmartFieldAnnotation(description = "账户名",checkValueRange = true,minLength = 2,maxLength = 30)
	private String userName;
	/*
	 * 系统用户表真实姓名
	 */
	@Column(name = "real_name", length = 30, nullable = false)
    @SmartFieldAnnotation(description = "姓名",checkValueRange = true,minLength = 2,maxLength = 30)
	private String realName;
	/*
	 * 系统用户表 密码
	 */
	@Column(name = "password", length = 80, nullable = false)
    @SmartFieldAnnotation(description = "密码",checkValueRange = true,minLength = 6,maxLength = 80)
	private String password;
	/*
	 * 系统用户表邮箱
	 */
	@Column(name = "email",unique = true, nullable = false,length = 60)
    @SmartFieldAnnotation(description = "邮箱",checkValueRange = false,minLength = 6,maxLength = 40)
	private String email;
	/*
	 * 系统用户表电话
	 */
	@Column(name = "phone",unique=true, nullable = false, length = 30)
    @SmartFieldAnnotation(description = "联系电话",checkValueRange = false,minLength = 0,maxLength = 30)
	private String phone;

    /** 头像 */
    @Column(name = "image_location",length = 255)
    @SmartFieldAnnotation(description = "头像",checkValueRange = false,minLength = 0,maxLength = 30)
    private String imageLocation;

    /** 账户过期时间 */
    @Column(name = "expired_date",nullable = true)
    @SmartFieldAnnotation(description = "过期时间",checkValueRange = false)
    private Date expiredDate;

    /** 用户类型 */
    @Column(name = "user_type",nullable = false)
    @SmartFieldAnnotation(description = "用户类型",checkValueRange = true,minValue=-1,maxValue = 10000)
    private Integer userType;

	/**
	 * Also read by lastPwdChangeTime as an epoch-millisecond value, so it needs to stay numeric or
	 * empty.
	 */
	@Column(name = "serial_no", length = 30)
    @SmartFieldAnnotation(description = "工号",checkValueRange = false,minLength = 0,maxLength = 30)
	private String serialNo;

	@Column(name = "home_url", length = 50)
    @SmartFieldAnnotation(description = "用户主页",checkValueRange = false,minLength = 0,maxLength = 50)
	private String homeUrl;

    @Column(name = "create_time",nullable = false)
    @SmartFieldAnnotation(description = "注册日期")
    private Date createTime;
	
	@Column(name = "company_id",nullable = false)
	@SmartFieldAnnotation(description = "所属企业")
    private Integer companyId;
	
	@Column(name = "state",nullable = false)
	@SmartFieldAnnotation(description = "当前状态")
    private Integer state;

	/**
	 * isDisabled treats 1 as disabled and isTimeoutAccount treats -1 as timed out. setDeleted also
	 * writes -1 here.
	 */
	@Column(name = "disabled",nullable = false)
    @SmartFieldAnnotation(description = "账户状态",checkValueRange = true,minValue=-1,maxValue = 2)
	private Integer disabled;

    @Column(name = "deleted",nullable = false)
    @SmartFieldAnnotation(description = "已删除" ,checkValueRange = true,minValue=0,maxValue = 1)
    private Integer deleted;
	
	@Column(name = "delete_time",nullable = true)
    @SmartFieldAnnotation(description = "删除时间")
	private Date deleteTime;
	
	//-----------------transient 属性
    @Transient
	private boolean locked;
	
	@Transient
	private Map<String, Object> extraUserInfo;
	@Transient
	private String defaultRoleName;
	@Transient
	private String defaultRoleCode;
	@Transient
	private static IUserTypeDef userTypeDef;
	
	@Transient
    private Date loginTime; 
	
	@Transient
	private String remoteAddr;

	@Transient
    private String clientInfo; 
	
	@Transient
	private String loginRedirectUrl;
	
	@Transient
	private List<String> authList;
	/**下属权限链*/
	@Transient
	private List<Integer> subOrgIdList;

	@Transient
	private Date lastOperationTime;
	
	public Date getLastOperationTime() {
		return lastOperationTime;
	}
	
	public void setLastOperationTime(Date lastOperationTime) {
		this.lastOperationTime = lastOperationTime;
	}
	
	public static void setUserTypeDef(IUserTypeDef userTypeDef){
		SysUser.userTypeDef = userTypeDef;
	}

	/**
	 * 集成自定义用户类型
	 *
	 */
	public interface IUserTypeDef{
		Map<Integer, String> userTypeList();
	}
	
	/**
	 * 组装用户类型
	 */
	public static boolean assembleUserType(){
		// Loads the class named by system.user.type.define.class only when no definition has been
		// injected yet. The class needs a public no-arg constructor and must implement
		// IUserTypeDef. A missing name or any reflection or cast failure returns false and leaves
		// the catalogue unset.
		if(userTypeDef==null){
			String classFullName = Constants.getString("system.user.type.define.class");
			if(classFullName==null || classFullName.isEmpty()){
				return false;
			}
			try{
				userTypeDef = (IUserTypeDef) Class.forName(classFullName).newInstance();
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		if(userTypeDef==null){
			return false;
		}
		return true;
	}
	
	public static Map<Integer, String> getUserTypes(){
		// Without a definition, a new two-entry map is built on every call: the admin type from
		// Constants, and -1 for normal users, which matches the userType the constructor assigns.
		if(userTypeDef==null){
			Map<Integer, String> m = new HashMap<Integer, String>();
			m.put(Constants.DEFAULT_ADMIN_USER_TYPE, I18n.message("sys.user.type.admin", "系统管理员"));
			m.put(-1, I18n.message("sys.user.type.normal", "普通用户"));
			return m;
		}
		return userTypeDef.userTypeList();
	}

	/**
	 * Passes a null password, so a user built this way has no password until one is set.
	 */
	public SysUser(){
		this("", null, "", "", "");
	}

	/**
	 * userName must not be null because it is trimmed. Defaults: enabled, not deleted, PWD_NORMAL
	 * state, userType -1, creation time now, and serialNo "0".
	 */
	public SysUser(String userName,String password,String phone,String email,String realName){
		this.setUserName(userName.trim());
		this.setPassword(password);
		this.setDisabled(NORMAL_USER);
		this.setImageLocation("resources/images/user.png");
		this.setPhone(phone);
		this.setHomeUrl("");
		this.setEmail(email);
		this.setRealName(realName);
		this.setCompanyId(null);
		this.setState(PWD_NORMAL);
		this.setUserType(-1);
		this.setCreateTime(new Date());
		// 0 is not positive, so setDeleted leaves the NORMAL_USER disabled value in place.
		this.setDeleted(0);
		this.setSerialNo("0");
	}

	public String getDefaultRoleCode() {
		return defaultRoleCode;
	}

	public void setDefaultRoleCode(String defaultRoleCode) {
		this.defaultRoleCode = defaultRoleCode;
	}
	
	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}
	@Transient
	private String extraSaveImpl;
	@Transient
	@SmartFieldAnnotation(description = "所属机构",checkValueRange = false,minValue = 0,maxValue = 1)
	private Integer orgId;
	@Transient
	private String extraTable;
	@Transient
	private String extraLinkColumn;
    
	@Transient
	private List<SysOrganization> orgList;
	@Transient
	private List<SysOrganization> parentOrgList;
	
	@Transient
	@SmartFieldAnnotation(description = "默认所属机构")
	private SysOrganization org;
	
	
	/**
	 * Creates and stores an empty list on first access, so callers can iterate or add without a
	 * null check.
	 */
	public List<SysOrganization> getOrgList() {
		if(this.orgList==null) {
			this.orgList = new ArrayList<SysOrganization>();
		}
		return orgList;
	}
	public List<Integer> getOrdIds(){
		List<Integer> orgIds = new ArrayList<Integer>();
		for(SysOrganization o:this.getOrgList()) {
			orgIds.add(o.getId());
		}
		return orgIds;
	}
	
	public List<String> getOrgCodes(){
		List<String> orgCodes = new ArrayList<String>();
		for(SysOrganization o:this.getOrgList()) {
			orgCodes.add(o.getOrgCode());
		}
		return orgCodes;
	}
	
	/**
	 * The first element becomes the default org. A null or empty list leaves any earlier default
	 * org in place.
	 */
	public void setOrgList(List<SysOrganization> orgList) {
		this.orgList = orgList;
		if(this.orgList==null || this.orgList.isEmpty()) {
			return;
		}
		this.org = this.orgList.get(0);
	}
	
	/**
	 * Built from getRoleList, so it never fails on a missing list. "USER_BASE_ROLE" is appended
	 * once unless a role already carries that code.
	 */
	public List<String> getRoleCodes(){
		List<String> roleCodes = new ArrayList<String>();
		for(SysRole role:this.getRoleList()) {
			roleCodes.add(role.getRoleCode());
		}
		/**添加基本用户角色标识*/
		if(!roleCodes.contains("USER_BASE_ROLE")) {
			roleCodes.add("USER_BASE_ROLE");
		}
		return roleCodes;
	}
	
	@Transient
	private List<SysRole> roleList;
	
	public List<SysRole> getRoleList() {
		if(this.roleList==null) {
			this.roleList = new  ArrayList<SysRole>();
		}
		return this.roleList;
	}
	public List<Integer> getRoleIds(){
		List<Integer> roleIds = new ArrayList<Integer>();
		for(SysRole role:this.getRoleList()) {
			roleIds.add(role.getId());
		}
		return roleIds;
	}
	/**
	 * The first role whose default status equals Integer 1 supplies the default role name and
	 * code. If no role matches, the earlier defaults are kept.
	 */
	public void setRoleList(List<SysRole> roleList) {
		this.roleList = roleList;
		if(this.roleList==null) {
			return;
		}
		for (SysRole role : roleList) {
			if (!StringUtils.isEmpty(role.getDefaultStatus())) {
				if (role.getDefaultStatus().equals(1)) {
					this.defaultRoleName = role.getName();
					this.defaultRoleCode = role.getRoleCode();
					break;
				}
			}
		}
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}

	
	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 默认的加密后的密码
	 */
	private String defaultEncrptyPwd(){
		// Encrypts the configured prefix followed by the configured default, falling back to the
		// user name and "-123456". For example, with neither key set, user "alice" gets the
		// encrypted form of "alice-123456".
		return PasswordUtil.getEncryptedStr(Constants.getString("system.user.password.prefix", this.userName)+Constants.getString("system.user.password.default", "-"+defaultPwdSuffix));
	}

	/**
	 * 恢复密码
	 */
	public void resetDefaultPwd(){
		// Changes only this object's password. Persisting it is up to the caller.
		this.password = this.defaultEncrptyPwd();
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImageLocation() {
		return imageLocation;
	}

	public void setImageLocation(String img) {
		imageLocation = img;
	}

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getHomeUrl() {
		// A null homeUrl is returned as an empty string.
		return null==this.homeUrl?"":this.homeUrl;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public Map<String, Object> getExtraUserInfo() {
		return extraUserInfo;
	}

	public void setExtraUserInfo(Map<String, Object> extraUserInfo) {
		this.extraUserInfo = extraUserInfo;
	}

	public String getExtraSaveImpl() {
		return extraSaveImpl;
	}

	public void setExtraSaveImpl(String extraSaveImpl) {
		this.extraSaveImpl = extraSaveImpl;
	}
	
	public void setDisabled(Integer disabled){
		this.disabled = disabled;
	}

	public boolean isDisabled() {
	    // Only the value 1 counts as disabled. Null, 0, 2 and -1 all return false.
	    return new Integer(1).equals(disabled);
	}
	public boolean isTimeoutAccount() {
		// Also true after setDeleted with a positive value, because that writes -1 into disabled.
		return new Integer(-1).equals(disabled);
	}
	public Integer getDisabled(){
		return disabled;
	}

	public String getExtraTable() {
		return extraTable;
	}

	public void setExtraTable(String extraTable) {
		this.extraTable = extraTable;
	}

	public String getExtraLinkColumn() {
		return extraLinkColumn;
	}

	public void setExtraLinkColumn(String extraLinkColumn) {
		this.extraLinkColumn = extraLinkColumn;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public String getDefaultRoleName() {
		return defaultRoleName;
	}

	public void setDefaultRoleName(String defaultRoleName) {
		this.defaultRoleName = defaultRoleName;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	
	/**
	 * Reads the roleList field directly, so setRoleList or getRoleList must have run first. Unlike
	 * getRoleCodes, it adds no base role.
	 */
	public List<String> userRoleCodeList() {
		List<String> roleList = new ArrayList<String>();
		for(SysRole r: this.roleList){
			roleList.add(r.getRoleCode());
		}
		return roleList;
	}

	public String stringId(){
		return String.valueOf(this.id);
	}
	/**
	 * Compares role codes without regard to case. An absent or empty role list returns false.
	 */
	public boolean hasRole(String roleCode){
		if(roleList==null || roleList.isEmpty()) {
			return false;
		}
		for(SysRole role:roleList) {
			if(role.getRoleCode().equalsIgnoreCase(roleCode)) {
				return true;
			}
		}
		return false;
	}
	public boolean hasSysRole(){
		// True as soon as the user holds any code from Constants.INNER_SYS_ROLE_LIST.
		for(String roleCode:Constants.INNER_SYS_ROLE_LIST) {
			if(hasRole(roleCode)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasRole(Integer roleId){
		if(roleList==null || roleList.isEmpty()) {
			return false;
		}
		for(SysRole role:roleList) {
			if(role.getId().equals(roleId)) {
				return true;
			}
		}
		return false;
	}
	
	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Allowed only when disabled is not 1 and the transient lock flag is clear.
	 */
	public boolean isAllowOperation(){
		return !this.isDisabled() && !this.isLocked();
	}
	/**
	 * The default org's id; without one, the orgId set by setOrgId (e.g. bound from a request), else -1.
	 */
	@Override
	public Integer getOrgId() {
		return org!=null?org.getId():orgId!=null?orgId:-1;
	}
	public Integer getSelfOrgId() {
		return orgId;
	}
	public String getOrgFullName() {
		return org==null?"":this.org.getNames();
	}

	public Integer getDeleted() {
		return deleted;
	}

	public void setDeleted(Integer deleted){
		this.deleted = deleted;
		// Any positive value also forces disabled to DELETED_USER. A later 0 does not restore the
		// earlier disabled value. A null argument throws on intValue().
		if(deleted.intValue()>0){
		    this.setDisabled(SysUser.DELETED_USER);
		}
	}
	
	/**
	 * Idempotent: if the user is already deleted, the delete time is kept from the first call.
	 */
	public SysUser deleted() {
		if(new Integer(1).equals(this.deleted)) {
			return this;
		}
		this.setDeleted(1);
		this.deleteTime = new Date();
		return this;
	}

	public Date getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Date deleteTime) {
		this.deleteTime = deleteTime;
	}
	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}
	public String getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}
	public boolean isOrginalPwdLogin() {
		
		// state must be non-null. The int constant is boxed, so equals compares it as an Integer.
		return this.state.equals(PWD_OUT_OF_DATE);
	}
	public List<String> getAuthList() {
		return authList;
	}
	public void setAuthList(List<String> authList) {
		this.authList = authList;
	}
	public String getOrgSimpleName() {
		return org==null?"": org.getName();
	}
	public List<Integer> getSubOrgIdList() {
		// A null field yields a new empty list that is not stored, so adding to it changes
		// nothing.
		return subOrgIdList==null?new ArrayList<Integer>():subOrgIdList;
	}

	public void setSubOrgIdList(List<Integer> subOrgIdList) {
		this.subOrgIdList = subOrgIdList;
	}

	@Override
	public String toString() {
		return "姓名:"+this.realName+",账户名:"+this.userName+",手机号："+this.phone+",邮箱:"+this.email+",密码:"+this.password+",用户类型:"+this.userType;
	}
	public List<Integer> getParentOrgIds(){
		if(this.org==null) {
			return new ArrayList<Integer>();
		}
		return this.org.getParentIdList();
	}
	/**
	 * Direct org ids come first, then sub-org ids. Duplicates are kept.
	 */
	public List<Integer> getAllOrgIds(){
		List<Integer> allOrgIds =  new ArrayList<Integer>();
		allOrgIds.addAll(getOrdIds());
		allOrgIds.addAll(this.getSubOrgIdList());
		return allOrgIds;
	}
	public SysOrganization getOrg() {
		return org;
	}
	public String getOrgCode() {
		return this.org==null?null:org.getOrgCode();
	}
	public String getLoginRedirectUrl() {
		return loginRedirectUrl;
	}
	public void setLoginRedirectUrl(String loginRedirectUrl) {
		this.loginRedirectUrl = loginRedirectUrl;
	}
	@Transient
	private Map<String, Object> userDefRssMap;
	public Map<String, Object> getUserDefRssMap() {
		return userDefRssMap;
	}

	public void setUserDefRssMap(Map<String, Object> userDefRssMap) {
		this.userDefRssMap = userDefRssMap;
	}
	/**
	 * Creates the map lazily. A repeated key replaces the earlier value.
	 */
	public void pushUserDefRss(String userRssDefKey,Object userDefRssList) {
		if(this.userDefRssMap==null) {
			userDefRssMap = new HashMap<String, Object>();
		}
		userDefRssMap.put(userRssDefKey, userDefRssList);
	} 
	public Object loadUseDefRss(String userRssDefKey) {
		if(this.userDefRssMap==null) {
			return null;
		}
		return userDefRssMap.get(userRssDefKey);
    }
    @Override
    public Integer getLevel() {
        // A user with no default org is reported at level 1.
        if (this.org == null) {
            return 1;
        }
        return this.org.getOrgLevel();
    }

	public List<SysOrganization> getParentOrgList() {
		return parentOrgList;
	}

	public void setParentOrgList(List<SysOrganization> parentOrgList) {
		this.parentOrgList = parentOrgList;
	}
	
	/**
	 * Checks the default org first, then parentOrgList in order. parentOrgList must be set
	 * whenever the default org's type does not match, or the loop throws on null.
	 */
	public SysOrganization findTypeOrg(String orgType) {
		if(this.org==null) {
			return null;
		}
		if(orgType.equals(this.org.getOrgType())) {
			return this.org;
		}
		for(SysOrganization o:this.getParentOrgList()) {
			if(orgType.equals(o.getOrgType())) {
				return o;
			}
		}
		return null;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}
	
	public void checkRule(Object conditon) throws Exception{
	    // The condition must be a Long epoch-millisecond value, since casting any other boxed type
	    // to long throws ClassCastException.
	    Date date = new Date((long)conditon);
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    // Sunday maps to 0 and Saturday to 6, the same indexing as the day string parsed in
	    // getDisabledTimeRangeList.
	    int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
	    List<Map<String, Object>> disabledTimeRangeList = getDisabledTimeRangeList();
	    for (Map<String, Object> disabledTimeRange : disabledTimeRangeList) {
            List<Integer> days = (List<Integer>) disabledTimeRange.get("days");
            if (days.contains(week)) {
                // Milliseconds since local midnight, the same wall-clock base as the range bounds.
                // For example, 09:30 gives 34200000.
                Long time = cal.get(Calendar.HOUR_OF_DAY)*3600000L + cal.get(Calendar.MINUTE)*60000L
                        + cal.get(Calendar.SECOND)*1000L + cal.get(Calendar.MILLISECOND);
                Long startTime = (Long) disabledTimeRange.get("startTime");
                Long endTime = (Long) disabledTimeRange.get("endTime");
                // Both bounds are inclusive. A range whose end is earlier than its start matches
                // no time of day.
                if (time>=startTime && time<=endTime) {
                    throw new Exception("非访问时间段禁止访问系统");
                }
            }
        }
	}

	@Transient
	private String loginType;

	/**
	 * 登陆时设置的登陆类型
	 * */
	public void localLogin() {
		this.loginType = "local";
	}

	public void ssoLogin() {
		this.loginType = "sso";
	}

	@Transient
	public String loginType() {
		// Reports "local" until localLogin or ssoLogin has set a type.
		return this.loginType==null?"local":this.loginType;
	}
}

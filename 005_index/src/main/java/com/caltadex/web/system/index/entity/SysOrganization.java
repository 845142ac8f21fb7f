/*
 * Maps one row of sys_organization, and with it the organization tree: pid points to the parent,
 * and id1..id14 list the IDs of the ancestors down to the row's own ID. getParentIdList reads the
 * ancestor IDs from those columns. loadAllSubOrganizations finds every descendant with one query
 * on the column numbered by this row's orgLevel. resetParentIds clears the columns so a caller can
 * rebuild them after a move.
 */
package com.caltadex.web.system.index.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 组织机构表, id1..id14 依次保存从根机构到本机构的各级机构ID, 第orgLevel列为自身ID
 */
@Entity
@Table(name = "sys_organization")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysOrganization implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the serialized form compatible across rebuilds, as long as it
	 * is left unchanged.
	 */
	private static final long serialVersionUID = 3710529630186733811L;
	/**
	 * With allocationSize 1, each insert takes exactly one value from SQ_SYS_ORGANIZATION.
	 */
	@SequenceGenerator(name = "organization_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_ORGANIZATION")
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "organization_id")
	@Column(name = "id", unique = true, nullable = false)
	@SmartFieldAnnotation(description = "机构ID")
	private Integer id;

	/** 上级机构ID, 0为根机构 */
	@Column(name = "pid")
	@SmartFieldAnnotation(description = "上级机构ID")
	private Integer pid = 0;

	@Column(name = "name", length = 100)
	@SmartFieldAnnotation(description = "机构名称")
	private String name;

	/** 机构全称, 如 A/B/C */
	@Column(name = "names", length = 1000)
	@SmartFieldAnnotation(description = "机构全称")
	private String names;

	@Column(name = "org_code", length = 50)
	@SmartFieldAnnotation(description = "机构编码")
	private String orgCode;

	@Column(name = "org_type", length = 20)
	@SmartFieldAnnotation(description = "机构类型")
	private String orgType;

	/** 机构层级, 1为根机构 */
	@Column(name = "org_level")
	@SmartFieldAnnotation(description = "机构层级")
	private Integer orgLevel;

	@Column(name = "company_id")
	@SmartFieldAnnotation(description = "所属企业")
	private Integer companyId;

	@Column(name = "create_time")
	@SmartFieldAnnotation(description = "创建时间")
	private Date createTime;

	/**
	 * Column idN holds the ID of the ancestor at level N, and column id{orgLevel} holds the row's
	 * own ID. For example, the org with id 42 at level 3, under 1 and then 7, has id1=1, id2=7 and
	 * id3=42. At most 14 levels fit in these columns.
	 */
	@Column(name = "id1")
	private Integer id1;
	@Column(name = "id2")
	private Integer id2;
	@Column(name = "id3")
	private Integer id3;
	@Column(name = "id4")
	private Integer id4;
	@Column(name = "id5")
	private Integer id5;
	@Column(name = "id6")
	private Integer id6;
	@Column(name = "id7")
	private Integer id7;
	@Column(name = "id8")
	private Integer id8;
	@Column(name = "id9")
	private Integer id9;
	@Column(name = "id10")
	private Integer id10;
	@Column(name = "id11")
	private Integer id11;
	@Column(name = "id12")
	private Integer id12;
	@Column(name = "id13")
	private Integer id13;
	@Column(name = "id14")
	private Integer id14;
	/**
	 * Transient, so JPA neither reads nor writes it; it is filled only when a caller sets it.
	 */
	@Transient
	private List<SysOrganization> parentList;

	/**
	 * Also transient; the child list is built by callers and is never loaded from the table.
	 */
	@Transient
	private List<SysOrganization> children;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public Integer getOrgLevel() {
		return orgLevel;
	}

	public void setOrgLevel(Integer orgLevel) {
		this.orgLevel = orgLevel;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Integer getId1() {
		return id1;
	}

	public void setId1(Integer id1) {
		this.id1 = id1;
	}

	public Integer getId2() {
		return id2;
	}

	public void setId2(Integer id2) {
		this.id2 = id2;
	}

	public Integer getId3() {
		return id3;
	}

	public void setId3(Integer id3) {
		this.id3 = id3;
	}

	public Integer getId4() {
		return id4;
	}

	public void setId4(Integer id4) {
		this.id4 = id4;
	}

	public Integer getId5() {
		return id5;
	}

	public void setId5(Integer id5) {
		this.id5 = id5;
	}

	public Integer getId6() {
		return id6;
	}

	public void setId6(Integer id6) {
		this.id6 = id6;
	}

	public Integer getId7() {
		return id7;
	}

	public void setId7(Integer id7) {
		this.id7 = id7;
	}

	public Integer getId8() {
		return id8;
	}

	public void setId8(Integer id8) {
		this.id8 = id8;
	}

	public Integer getId9() {
		return id9;
	}

	public void setId9(Integer id9) {
		this.id9 = id9;
	}

	public Integer getId10() {
		return id10;
	}

	public void setId10(Integer id10) {
		this.id10 = id10;
	}

	public Integer getId11() {
		return id11;
	}

	public void setId11(Integer id11) {
		this.id11 = id11;
	}

	public Integer getId12() {
		return id12;
	}

	public void setId12(Integer id12) {
		this.id12 = id12;
	}

	public Integer getId13() {
		return id13;
	}

	public void setId13(Integer id13) {
		this.id13 = id13;
	}

	public Integer getId14() {
		return id14;
	}

	public void setId14(Integer id14) {
		this.id14 = id14;
	}

	public void setParentList(List<SysOrganization> parentList) {
		this.parentList = parentList;
	}

	public List<SysOrganization> getChildren() {
		return children;
	}

	public void setChildren(List<SysOrganization> children) {
		this.children = children;
	}

	/**
	 * 清空 id1..id14, 由调用方重新生成层级关系
	 */
	public void resetParentIds() {
		// Once these are cleared, getParentIdList returns an empty list, and once the row is
		// saved, queries on idN no longer find it under its old ancestors.
		this.id1 = null;
		this.id2 = null;
		this.id3 = null;
		this.id4 = null;
		this.id5 = null;
		this.id6 = null;
		this.id7 = null;
		this.id8 = null;
		this.id9 = null;
		this.id10 = null;
		this.id11 = null;
		this.id12 = null;
		this.id13 = null;
		this.id14 = null;
	}

	/**
	 * 上级机构ID列表 id1..id(orgLevel-1), 不含自身, 每次返回新的列表
	 */
	public List<Integer> getParentIdList() {
		// A new list is built on each call, so callers may change it freely.
		List<Integer> parentIds = new ArrayList<Integer>();
		// Without a level there is nothing to read, so the result is an empty list.
		if (orgLevel == null) {
			return parentIds;
		}
		// Index i-1 of this array holds column id{i}.
		Integer[] levelIds = {id1, id2, id3, id4, id5, id6, id7, id8, id9, id10, id11, id12, id13, id14};
		// The loop reads levels 1 to orgLevel-1 and stops at 14. For orgLevel 3 with id1=1, id2=7
		// and id3=42 the result is [1, 7], and for orgLevel 1 it is empty. For orgLevel 20, all 14
		// columns are read.
		for (int i = 1; i < orgLevel && i <= levelIds.length; i++) {
			// Null columns are skipped, so the list can be shorter than orgLevel-1.
			if (levelIds[i - 1] != null) {
				parentIds.add(levelIds[i - 1]);
			}
		}
		return parentIds;
	}

	/**
	 * 所有下级机构(不含自身)
	 */
	public List<SysOrganization> loadAllSubOrganizations() {
		// Both the ID and the level are needed to build the query, so without them the result is
		// an empty list and no query is run.
		if (id == null || orgLevel == null) {
			return new ArrayList<SysOrganization>();
		}
		// The DAO is looked up from the bean container on each call, so this method works only
		// where SmartHelper can supply a JdbcDao.
		JdbcDao jdbcDao = SmartHelper.getBean(JdbcDao.class);
		// orgLevel is an Integer, so only its digits go into the column name. For id 42 at level 3
		// the query is "where id3=? and id<>?" with 42 bound twice, which returns every row whose
		// level-3 ancestor is 42, except row 42 itself.
		return jdbcDao.queryForList("select * from sys_organization where id" + orgLevel + "=? and id<>?", SysOrganization.class, id, id);
	}

	/**
	 * 所有下级机构ID(不含自身)
	 */
	public List<Integer> loadAllSubOranizationIds() {
		List<Integer> subIds = new ArrayList<Integer>();
		// Each call runs a new query, and the IDs come back in whatever order the database
		// returns, since the query has no ORDER BY.
		for (SysOrganization o : loadAllSubOrganizations()) {
			subIds.add(o.getId());
		}
		return subIds;
	}
}

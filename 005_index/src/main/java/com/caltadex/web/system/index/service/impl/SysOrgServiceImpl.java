/*
 * Manages the organization tree and the links between users and organizations, on top of injected
 * ORM and JDBC DAOs that must be set through the setters before any method runs. Each organization
 * row stores its depth in orgLevel, its ancestors in the columns id1 to id14 (at its own level it
 * holds its own id), and a slash-joined path of names. save checks the code, the parent and
 * sibling names. It then recomputes the ancestor columns with changeOrgPids and the name path with
 * generateNames, and if the parent moved it recomputes them for the descendants too. The queries
 * read the ancestor columns back to find parents, subtrees, companies and user counts.
 */
package com.caltadex.web.system.index.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.dao.SysOrgOrmDao;
import com.caltadex.web.system.index.dao.SysOrgUserLinkOrmDao;
import com.caltadex.web.system.index.dao.SysUserOrmDao;
import com.caltadex.web.system.index.entity.SysOrgUserLink;
import com.caltadex.web.system.index.entity.SysOrganization;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.service.IOrgCodeGenerator;
import com.caltadex.web.system.index.service.SysOrgService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 系统管理-机构管理
 */
public class SysOrgServiceImpl implements SysOrgService {
	private static Logger logger = Logger.getLogger(SysOrgServiceImpl.class);

	/** Dao */
	private SysOrgOrmDao sysOrganizationDao;
	/** Dao */
	private SysOrgUserLinkOrmDao sysOrgUserLinkOrmDao;
	/* dao */
	private SysUserOrmDao sysUserOrmDao;
	/** Jdbc Dao */
	private JdbcDao jdbcDao;
	/**
	 * Shared by all instances and set once in the static block. It stays null when the config key
	 * is missing or blank; save then generates a random eight-character code and skips validation.
	 */
	static IOrgCodeGenerator orgCodeGenerator = null;
	
	public SysOrgOrmDao getSysOrganizationDao() {
		return sysOrganizationDao;
	}

	public void setSysOrganizationDao(SysOrgOrmDao sysOrganizationDao) {
		this.sysOrganizationDao = sysOrganizationDao;
	}

	public SysOrgUserLinkOrmDao getSysOrgUserLinkOrmDao() {
		return sysOrgUserLinkOrmDao;
	}

	public void setSysOrgUserLinkOrmDao(SysOrgUserLinkOrmDao sysOrgUserLinkOrmDao) {
		this.sysOrgUserLinkOrmDao = sysOrgUserLinkOrmDao;
	}

	public SysUserOrmDao getSysUserOrmDao() {
		return sysUserOrmDao;
	}

	public void setSysUserOrmDao(SysUserOrmDao sysUserOrmDao) {
		this.sysUserOrmDao = sysUserOrmDao;
	}
	
	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	static {
		// Instantiates the configured generator class by name. If loading or instantiation fails,
		// an inline fallback is used instead: it prefixes a unique id with "ORG-" and rejects only
		// blank codes.
		String orgCodeGeneratorClass = Constants.getString("system.user.orgcode.generator");
		if (orgCodeGeneratorClass != null && !orgCodeGeneratorClass.isEmpty()) {
			try {
				orgCodeGenerator = (IOrgCodeGenerator)Class.forName(orgCodeGeneratorClass).newInstance();
			} catch (Exception e)
			{
				logger.debug("构建组织机构代码生成器时失败,使用默认的随机数算法", e);
				orgCodeGenerator = new IOrgCodeGenerator() {

					@Override
					public String generateOrgCode(SysOrganization org) {
						return ParameterUtils.generateUniqueId("ORG-");
					}

					@Override
					public String validateOrgCode(SysOrganization org) {
						if (org.getOrgCode() == null || org.getOrgCode().trim().isEmpty())
							return "编码为空";
						return Constants.SUCCESS;
					}
					
				};
			}
		}
	}
	/**
	 * 更新组织机构的所有父级id, 规则: 如果pid为0或层级为1, 表示是根机构, id1为自身id
	 */
	private void changeOrgPids(SysOrganization org) throws Exception
	{
		// A pid that is not a valid id means either a root (pid 0 or level 1, which gets id1 set
		// to its own id) or something left untouched. A new root is saved first, because its id
		// does not exist until then.
		if (!ParameterUtils.isValidateId(org.getPid()))
		{
			if ((org.getPid() != null && org.getPid().equals(0)) || (org.getOrgLevel() != null && org.getOrgLevel().equals(1)))
			{
				if (org.getId() == null) // 新保存的数据, 需要先保存以后才能得到主键ID
					sysOrganizationDao.save(org);
				org.setId1(org.getId());
			}
			return ;
		}
		SysOrganization parentOrg = sysOrganizationDao.findOne(org.getPid());
		// A pid pointing at a missing row leaves the organization with id1 of 0, which save later
		// treats as ancestor columns that are not yet filled.
		if (parentOrg == null)
		{
			org.setId1(0);
			return ;
		}
		// 非第0层才存在上级所有id
		Integer orgLevel = parentOrg.getOrgLevel();
		org.setOrgLevel(orgLevel + 1);
		org.resetParentIds();
		try {
			for (int idSuffix = 1; idSuffix <= org.getOrgLevel(); idSuffix++)
			{
				Method setMethod = SysOrganization.class.getDeclaredMethod("setId" + idSuffix, Integer.class);
				// Below the parent's level, the parent's idN is copied; at the parent's level, the
				// getter name has no suffix, so the parent's own id is used. Example: a parent at
				// level 2 with id1=5 and id 9 gives a level-3 child id1=5, id2=9, id3=child id.
				Method parentGetMethod = SysOrganization.class.getDeclaredMethod("getId" + (idSuffix < parentOrg.getOrgLevel() ? idSuffix : ""));
				if (idSuffix < org.getOrgLevel())
					setMethod.invoke(org, parentGetMethod.invoke(parentOrg));
				else
				{
					// A new organization is saved here to obtain the id for its own level column,
					// so this method can persist as a side effect.
					if (org.getId() == null) // 新保存的数据, 需要先保存以后才能得到主键ID
						sysOrganizationDao.save(org);
					setMethod.invoke(org, org.getId());
				}
			}
		} catch (Exception e) {
			// A level with no matching setId or getId method fails through reflection; the
			// exception is logged and rethrown to save, which returns its message.
			logger.warn("更新ORG层级失败", e);
			throw e;
		}
	}
	
	/**
	 * 保存/更新一个机构信息
	 */
	@Override
	public String save(SysOrganization org)
	{
		// 检查编码是否合法
		if (ParameterUtils.isEmptyOrNull(org.getOrgCode()))
		{
			if (orgCodeGenerator == null)
				org.setOrgCode("ORG_" + ParameterUtils.generateRandomString(8, "01234567890abcdefghijklmcopqrstuvwxyz"));
			else
				org.setOrgCode(orgCodeGenerator.generateOrgCode(org));
		}
		// Trimming and upper-casing happen before validation and the duplicate lookup, so codes
		// differing only in case or surrounding spaces collide.
		org.setOrgCode(org.getOrgCode().trim().toUpperCase());
		if (orgCodeGenerator != null)
		{
			String ret = orgCodeGenerator.validateOrgCode(org);
			// A validator reports success by returning Constants.SUCCESS, compared ignoring case;
			// any other string is returned to the caller as the error.
			if (!Constants.SUCCESS.equalsIgnoreCase(ret))
				return ret;
		}
		// 检查编码是否重复
		List<SysOrganization> ols = sysOrganizationDao.findByOrgCode(org.getOrgCode());
		if (!ols.isEmpty())
		{
			// A new organization may not reuse any existing code. An edited one may match only its
			// own row.
			if (ParameterUtils.isNotValidateId(org.getId()))
				return I18n.message("error.org.code.duplicated", "机构编码不可以重复");
			for (SysOrganization o : ols) {
				if (!o.getId().equals(org.getId()))
				{
					return I18n.message("error.org.code.duplicated", "机构编码不可以重复"); // 新增或编辑时编码已存在
				}
			}
		}
		// 检查PID是否合法
		Integer orgPid = org.getPid();
		Integer parentOrgLevel = 0; // 默认id=0的为第0级
		// Negative pids are rejected, 0 means a top-level organization, and a positive pid must
		// name an existing row whose level sets the default parent level.
		if (orgPid < 0)
			return I18n.message("error.org.pid.null", "上级机构ID不可为空");
		if (orgPid > 0)
		{	// 非第0层, 此父级必须存在
			SysOrganization pOrg = sysOrganizationDao.findOne(orgPid);
			if (pOrg == null)
				return I18n.message("error.org.parent.null", "上级机构不存在");
			parentOrgLevel = pOrg.getOrgLevel();
		}
		StringBuffer logMsg = new StringBuffer();
		try {
			if (ParameterUtils.isValidateId(org.getId()))
			{ // 编辑, 合并后保存
				boolean parentChanged = false;
				SysOrganization old = sysOrganizationDao.findOne(org.getId());
				// The level and ancestor columns are recomputed below rather than kept from the
				// request; oldName and newName are captured before the merge so the name
				// comparison is unaffected by it.
				org.resetParentIds(); // 重置父ID关系
				if (old == null)
				{
					return I18n.message("error.org.entity.null", "正在编辑的机构{0}信息不存在", new Object[]{org.getId()});
				}
				Integer originalOrgLevel = old.getOrgLevel();
				String oldName = old.getName();
				String newName = org.getName();
				// From here on, org is the object that is validated and saved, so the checks below
				// read the merged values.
				AnnotationAccessUtil.mergeEntity(old, org);
				boolean levelChanged = false;
				// The new parent is looked up again because this branch sets the level from it and
				// rebuilds the ancestor columns; both flags drive name regeneration and the
				// subtree update.
				if (!orgPid.equals(old.getPid()))
				{
					SysOrganization newParentOrg = orgPid > 0 ? sysOrganizationDao.findOne(orgPid) : null;
					if (orgPid > 0 && newParentOrg == null)
						return I18n.message("error.org.parent.null", "上级机构不存在");
					parentOrgLevel = newParentOrg == null ? 0 : newParentOrg.getOrgLevel();
					org.setOrgLevel(parentOrgLevel + 1);
					org.setPid(orgPid);
					changeOrgPids(org);
					parentChanged = true;
					levelChanged = true;
				}
				else
				{
					// An id1 of 0 marks rows whose ancestor columns were never filled, so they are
					// rebuilt even when the parent is unchanged.
					if (org.getId1().equals(0)) // 旧数据没有此字段
					{
						changeOrgPids(org);
						levelChanged = true;
					}
				}
				// 机构名称可能变化了
				if (levelChanged || ParameterUtils.isEmptyOrNull(org.getNames()) || (!oldName.equals(newName)))
					generateNames(org);
				// 同一节点下出现相同的机构名称
				List<SysOrganization> orgExists = sysOrganizationDao.findByPidAndName(org.getPid(), org.getName());
				for (SysOrganization o : orgExists)
				{
					if (!o.getId().equals(org.getId()))
						return I18n.message("error.org.duplicated.name", "同一上级单位下不允许出现同名下级单位!"); // 同级下已存在同名机构
				}
				sysOrganizationDao.save(org);
				logMsg.append("编辑组织机构 " + org.getName());
				if (parentChanged) // 上级机构发生了变化, 则下级也需要跟着修改
				{
					// Descendants are found through the ancestor column at the organization's
					// previous level. Example: an organization of id 42 that was at level 3
					// selects rows with id3=42. Each one then has its ancestors and name path
					// recomputed from its parent as currently stored.
					List<Integer> subOrgIdList = ParameterUtils.getIntegerListFromMap(jdbcDao.queryForList(String.format("select id from sys_organization where id%d=?", originalOrgLevel), org.getId()), "id");
					List<SysOrganization> subOrgIds = sysOrganizationDao.findAll(subOrgIdList);
					for (SysOrganization tmpOrg : subOrgIds)
					{
						changeOrgPids(tmpOrg);
						generateNames(tmpOrg);
					}
				}
			}
			else
			{ // 新增
				// 校验机构名字
				org.setId(null);
				if (!sysOrganizationDao.findByPidAndName(orgPid, org.getName()).isEmpty())
				{
					return I18n.message("error.org.duplicated.name", "同一上级单位下不允许出现同名下级单位!"); // 同级下已存在同名机构
				}
				
				org.setOrgLevel(parentOrgLevel + 1);
				org.setCreateTime(Calendar.getInstance().getTime());
				// A validation failure throws, and the catch below turns it into the returned
				// message.
				AnnotationAccessUtil.validateEntityBean(org);
				// This may already insert the row to get its id; the save after generateNames
				// writes the ancestor columns and names.
				this.changeOrgPids(org); // 同时设置了层级关系
				generateNames(org);
				sysOrganizationDao.save(org);
				logMsg.append("添加组织机构 " + org.getName());
			}
		} catch (Exception e) {
			// On any exception the message text is returned as the result, and no audit log is
			// written.
			return e.getMessage();
		}
        // The audit entry is written only when the operation succeeded, using the edit or add text
        // collected above.
        LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                LoggerUtil.createLogContent(logMsg.toString(), "成功", "1", "104", this.getClass().getSimpleName()));
		return Constants.SUCCESS;
	}
	
	/**
	 * 加载下级机构
	 */
	@Override
	public List<SysOrganization> loadSubOrgs(Integer pid, Integer companyId)
	{
		// A null or negative pid yields an empty list; without a company id, all direct children
		// of pid are returned.
		if(pid == null || pid < 0)
				return new ArrayList<SysOrganization>();
		if(companyId == null) {
			return sysOrganizationDao.findByPid(pid);
		} else {
			return sysOrganizationDao.findByPidAndCompanyId(pid, companyId);
		}
	}
	
	/**
	 * 删除一个组织机构节点
	 */
	@Override
	public String delete(Integer id)
	{
		StringBuffer logMsg = new StringBuffer("删除组织机构 ");
		try {
			SysOrganization org = sysOrganizationDao.findOne(id);
			if (null == org)
				return I18n.message("error.org.entity.null", "ID为{0}的机构不存在", new Object[]{id});
			Integer pid = org.getPid();
			// Deletion is refused while the organization has direct children or any user links, so
			// only leaves without users can be removed.
			if (!sysOrganizationDao.findByPid(id).isEmpty())
				return I18n.message("error.org.delete.on.sub", "不能删除非空组织机构"); // 删除了非空的组织机构
			
			if (!sysOrgUserLinkOrmDao.findByOrgId(id).isEmpty())
				return I18n.message("error.org.delete.on.user", "用户已关联机构不能删除"); // 机构已关联用户
			logMsg.append(org.getName());
			sysOrganizationDao.delete(org);
			if (pid == 0)
				;
		} catch (Exception e) {
			// Lookup or delete exceptions are wrapped into a localized message containing the
			// exception text.
			return I18n.message("error.entity.delete.exception", "删除操作异常:{0}", new Object[]{e.getMessage()});
		}
		LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                LoggerUtil.createLogContent(logMsg.toString(), "成功", "1", "104", this.getClass().getSimpleName()));
		return Constants.SUCCESS;
	}
	
	/**
	 * 给多个用户关联一个组织机构
	 */
	@Override
	public String saveUsersOrgId(List<Integer> userList, Integer orgId, boolean isDefault)
	{
		// For a default assignment, each user's existing default flag is cleared first, so the new
		// link becomes the only default.
		if (isDefault)
			for (Integer userId : userList)
				sysOrgUserLinkOrmDao.updateDefaultFlag(0, userId);
		// In single-organization mode all prior links are removed, so the lookup below finds none
		// of these users and every link is created new.
		if (!Constants.integerConfigIsEnabled("system.user.multi.org.enabled"))
		{
			for (Integer userId : userList)
				sysOrgUserLinkOrmDao.deleteByUserId(userId); // 不允许多机构时, 先删除原来的所有机构关系
		}
		List<SysOrgUserLink> orgUserList = sysOrgUserLinkOrmDao.findByOrgId(orgId);
		List<SysOrgUserLink> saveOrgUserList = new ArrayList<SysOrgUserLink>();
		for (Integer userId : userList)
		{
			boolean existFlag = false;
			// An existing link is re-saved, and is marked default only when isDefault is true;
			// otherwise it keeps its flag.
			for (SysOrgUserLink link : orgUserList)
			{
				if (userId.equals(link.getUserId()))
				{
					if (isDefault)
						link.setDefaultOrg(1);
					existFlag = true;
					saveOrgUserList.add(link);
				}
			}
			if (!existFlag)
			{
				SysOrgUserLink link = new SysOrgUserLink();
				link.setId(null);
				link.setUserId(userId);
				link.setOrgId(orgId);
				// A newly created link is marked as the default when isDefault is true, or when a
				// user may belong to only one organization.
				link.setDefaultOrg(isDefault || !Constants.integerConfigIsEnabled("system.user.multi.org.enabled") ? 1 : 0);
				saveOrgUserList.add(link);
			}
		}
		try {
			// All new and updated links are saved in one call; a failure returns a localized
			// message.
			sysOrgUserLinkOrmDao.save(saveOrgUserList);
		} catch (Exception e) {
			return I18n.message("error.org.bind.user", "保存用户组织机构关系失败");
		}
		return Constants.SUCCESS;
	}

	/**
	 * 根据ID列表取得机构
	 */
	@Override
	public List<SysOrganization> listOrgByIds(List<Integer> orgIds)
	{
		return sysOrganizationDao.findAll(orgIds);
	}
	
	/**
	 * 取得机构信息
	 */
	@Override
	public SysOrganization getOrg(Integer id)
	{
		SysOrganization org = sysOrganizationDao.findOne(id);
		if (org == null)
			return null;
		// The name path is filled in lazily for rows lacking it, on the returned object only.
		if (ParameterUtils.isEmptyOrNull(org.getNames()))
			generateNames(org);
		return org;
	}
	
	/**
	 * 取得机构树
	 */
	@Override
	public List<SysOrganization> getOrgTree(Integer id)
	{
		// The ids collected are ancestors, then the organization itself, then all its descendants,
		// and they are loaded with one findAll.
		SysOrganization org = sysOrganizationDao.findOne(id);
		List<Integer> orgIdList = org.getParentIdList();
		orgIdList.add(org.getId());
		orgIdList.addAll(loadAllSubIds(org.getId()));
		return sysOrganizationDao.findAll(orgIdList);
	}
	
	private void generateNames(SysOrganization org)
	{
		// Ancestors are keyed by level, so at most one name per level enters the path; the names
		// joined with "/" are followed by the own name, e.g. A and B before C give A/B/C.
		List<SysOrganization> pOrgs = sysOrganizationDao.findAll(org.getParentIdList());
		
		Map<Integer, SysOrganization> levelOrgMap = new HashMap<Integer, SysOrganization>();
		for (SysOrganization o : pOrgs)
			levelOrgMap.put(o.getOrgLevel(), o);
		// The loaded ancestors are also stored on the entity as its parent list.
		org.setParentList(pOrgs);
		StringBuffer names = new StringBuffer("");
		for (Integer i : levelOrgMap.keySet())
		{
			names.append(levelOrgMap.get(i).getName()).append("/");
		}
		names.append(org.getName());
		org.setNames(names.toString());
	}
	
	/**
	 * 查询用户所管理的组织机构
	 */
	@Override
	public List<SysOrganization> listUserOrgs(Integer userId)
	{
		List<SysOrgUserLink> orgUserLinks = sysOrgUserLinkOrmDao.findByUserId(userId);
		// Returning early avoids calling findAll with an empty id list.
		if (orgUserLinks.isEmpty())
			return new ArrayList<SysOrganization>();
		List<Integer> orgIds = new ArrayList<Integer>();
		for (SysOrgUserLink o : orgUserLinks)
			orgIds.add(o.getOrgId());
		return sysOrganizationDao.findAll(orgIds);
	}
	
	/**
	 * 查询用户所管理的组织机构ID列表
	 */
	@Override
	public List<Integer> listUserOrgIds(Integer userId)
	{
		List<SysOrgUserLink> orgUserLinks = sysOrgUserLinkOrmDao.findByUserId(userId);
		if (orgUserLinks.isEmpty())
			return new ArrayList<Integer>();
		List<Integer> orgIds = new ArrayList<Integer>();
		for (SysOrgUserLink o : orgUserLinks)
			orgIds.add(o.getOrgId());
		return orgIds;
	}
	
	@Override
	public List<SysUser> findManager(Integer orgId, Integer managerLevel)
	{
		List<SysUser> returnList = new ArrayList<SysUser>();
		// One user lookup is done per link with the given manager level; the result follows link
		// order.
		List<SysOrgUserLink> list = sysOrgUserLinkOrmDao.findByOrgIdAndManagerLevel(orgId, managerLevel);
		if (list != null)
		{
			SysUser user = null;
			for (SysOrgUserLink link : list)
			{
				user = sysUserOrmDao.findOne(link.getUserId());
				returnList.add(user);
			}
		}
		return returnList;
	}

	@Override
	public String setManager(Integer orgId, Integer userId, Integer managerLever)
	{
		List<SysOrgUserLink> list = sysOrgUserLinkOrmDao.findByOrgIdAndUserId(orgId, userId);
		// Only the first link found for the pair is updated.
		SysOrgUserLink link = list.get(0);
		link.setManagerLevel(managerLever);
		try {
			sysOrgUserLinkOrmDao.save(link);
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}
	
	/**
	 * 加载公司列表
	 */
	@Override
	public PagingBean loadCompanys(QueryFilter queryFilter, Integer pageSize, Integer pageIndex)
	{
        StringBuffer sql = new StringBuffer (
                "SELECT c.* FROM sys_company c");
		// The filter supplies both the WHERE clause and its bound values, so they must come from
		// the same QueryFilter.
		PagingBean p = jdbcDao.queryForPaging(sql.append(queryFilter.getWhereSql()).toString(), queryFilter.getConditionValues(),
				pageSize, pageIndex);
		for (int i=0; i<p.getData().size(); i++)
			((Map) p.getData().get(i)).put("isLeaf", false);
		return p;
	}
	
	/**
	 * 取得指定机构所在公司信息
	 */
	@Override
	public SysOrganization getCompany(Integer orgId)
	{
		SysOrganization org = sysOrganizationDao.findOne(orgId);
		if (org == null)
			return null;
		// id1 holds the top-level ancestor (its own id for a root), so the company is looked up by
		// that column.
		return sysOrganizationDao.findOne(org.getId1());
	}

	@Override
	public Map<String, Object> findOrgsAndUsersByParentId(Integer id) {
		Map<String, Object> ret = new HashMap<String, Object>();
		List<SysOrganization> orgList = loadSubOrgs(id, null);
		ret.put("org", orgList);
		// 查询各下级机构(含其子机构)的人员数目
		Map<Integer, Integer> orgCountMap = new HashMap<Integer, Integer>();
		// All organizations are loaded once and shared by every findUsersCount call instead of
		// being queried per child.
		List<SysOrganization> allOrgs = sysOrganizationDao.findAll(); // 所有机构
		for (SysOrganization org : orgList) {
			try {
				// A child whose count fails is logged and left out of orgCountMap.
				int count = findUsersCount(org.getId(), allOrgs);
				orgCountMap.put(org.getId(), count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ret.put("orgCount", orgCountMap);
		List<Integer> userIdList = new ArrayList<Integer>();
		// The users listed are only those linked directly to id, not to its children.
		for (SysOrgUserLink link : sysOrgUserLinkOrmDao.findByOrgId(id))
			userIdList.add(link.getUserId());
		ret.put("user", sysUserOrmDao.findAll(userIdList));
		return ret;
	}

	/**
	 * 统计每个机构中的用户数量 (包含在子机构中的人员数量)
	 */
	private Integer findUsersCount(Integer orgId, List<SysOrganization> allOrgs) {
		List<Integer> subOrgIds = new ArrayList<Integer>();
		for (SysOrganization org : allOrgs) {
			try {
				// An organization belongs to the subtree when any of its id1 to id14 columns
				// equals orgId, which also matches orgId's own row through its own level column.
				for (int i = 1; i < 15; i++) {
					Method method = SysOrganization.class.getDeclaredMethod("getId" + i);
					Integer id = (Integer) method.invoke(org);
					if (id.equals(orgId)) {
						subOrgIds.add(org.getId());
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		subOrgIds.add(orgId);
		// The result counts link rows, so a user linked to two organizations in the subtree is
		// counted twice.
		return sysOrgUserLinkOrmDao.findByOrgIdIn(subOrgIds).size();
	}

	@Override
	public List<SysOrganization> loadParentOrgs(Integer orgId)
	{
		return sysOrganizationDao.findAll(loadParentIds(orgId));
	}

	@Override
	public List<Integer> loadParentIds(Integer orgId)
	{
		// An invalid id or a missing row yields an empty list rather than null.
		if (ParameterUtils.isNotValidateId(orgId))
			return new ArrayList<Integer>();
		SysOrganization org = sysOrganizationDao.findOne(orgId);
		if (org == null)
			return new ArrayList<Integer>();
		return org.getParentIdList();
	}

	/**
	 * 装载子机构信息
	 */
	@Override
	public List<SysOrganization> loadAllSubOrgs(Integer orgId)
	{
		if (ParameterUtils.isNotValidateId(orgId))
			return new ArrayList<SysOrganization>();
		SysOrganization org = sysOrganizationDao.findOne(orgId);
		if (org == null)
			return new ArrayList<SysOrganization>();
		return org.loadAllSubOrganizations();
	}

	@Override
	public List<Integer> loadAllSubIds(Integer orgId) {
		SysOrganization org = sysOrganizationDao.findOne(orgId);
		if (org == null)
			return new ArrayList<Integer>();
		return org.loadAllSubOranizationIds();
	}

	/**
	 * 根据输入参数列出机构
	 */
	@Override
	public List<SysOrganization> listOrgs(Integer id, String name, String orgType)
	{
		QueryFilter filter = new QueryFilter();
		// Each filter is added only when its argument is non-empty; name uses a LIKE match and the
		// others use equality.
		if (!ParameterUtils.isEmptyOrNull(id))
			filter.addNumberFieldEqualCondition("id", id);
		if (!ParameterUtils.isEmptyOrNull(name))
			filter.addStringFieldLikeCondition("name", name);
		if (!ParameterUtils.isEmptyOrNull(orgType))
			filter.addStringFieldEqualCondition("org_type", orgType);
        String sql = "select id, name, pid, org_type, org_level, company_id, create_time, id1, id2, id3, id4, id5, id6, id7, id8, id9, id10, id11, id12, id13, id14 from sys_organization ";
		return jdbcDao.queryForList(sql +filter.getWhereSql(), SysOrganization.class, filter.getConditionValues());
	}

	/**
	 * 加载公司（一级机构）组织架构
	 */
	@Override
	public List<SysOrganization> loadCompanyOrgs(Integer companyId)
	{
		return processOrgTree(sysOrganizationDao.findByCompanyIdOrderByPidAsc(companyId));
	}
	
	
	private List<SysOrganization> processOrgTree(List<SysOrganization> orgList){
		
		List<SysOrganization> treeData = new ArrayList<SysOrganization>();
		// All organizations are indexed first, so a child is attached correctly even if it comes
		// before its parent in the list.
		Map<Integer,SysOrganization> map = new HashMap<Integer,SysOrganization>();
		for(SysOrganization org:orgList){
			map.put(org.getId(), org);
		}
		for(SysOrganization org:orgList){
			Integer pid = org.getPid();
			SysOrganization parent = map.get(pid);
			// Any organization whose parent is not in the list becomes a root of the returned
			// forest; children are appended to lists already present on the entities.
			if(parent != null){
				List<SysOrganization> children = parent.getChildren();
				if(null==children){
					children = new ArrayList<SysOrganization>();
					parent.setChildren(children);
				}
				children.add(org);
			}else{ // 根节点
				treeData.add(org);
			}
		}
		return treeData;
	}

}

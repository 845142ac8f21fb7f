/*
 * Maintains festival definitions and their special entries through two ORM DAOs, and pages through
 * definitions with plain SQL via the JDBC DAO. The write methods catch exceptions and return
 * either Constants.SUCCESS or a message string. A single definition save merges in the stored row
 * when the id is valid and then validates. The batch save and the special-entry methods pass
 * straight through to the DAOs.
 */
package com.caltadex.web.system.utility.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.I18nMessage;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.dao.SysFestivalDefOrmDao;
import com.caltadex.web.system.utility.dao.SysFestivalSpecialOrmDao;
import com.caltadex.web.system.utility.entity.SysFestivalDef;
import com.caltadex.web.system.utility.entity.SysFestivalSpecial;
import com.caltadex.web.system.utility.service.FestivalMngService;

import java.util.List;

import org.apache.log4j.Logger;

public class FestivalMngServiceImpl implements FestivalMngService {
	private Logger logger = Logger
			.getLogger(FestivalMngServiceImpl.class);
	private JdbcDao jdbcDao;
	private SysFestivalDefOrmDao sysFestivalDefOrmDao;
	private SysFestivalSpecialOrmDao sysFestivalSpecialOrmDao;

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public SysFestivalDefOrmDao getSysFestivalDefOrmDao() {
		return sysFestivalDefOrmDao;
	}

	public void setSysFestivalDefOrmDao(
			SysFestivalDefOrmDao sysFestivalDefOrmDao) {
		this.sysFestivalDefOrmDao = sysFestivalDefOrmDao;
	}

	public SysFestivalSpecialOrmDao getSysFestivalSpecialOrmDao() {
		return sysFestivalSpecialOrmDao;
	}

	public void setSysFestivalSpecialOrmDao(
			SysFestivalSpecialOrmDao sysFestivalSpecialOrmDao) {
		this.sysFestivalSpecialOrmDao = sysFestivalSpecialOrmDao;
	}

	/**
	 * The double negative means a valid id: the stored row is loaded and merged before validation.
	 * New definitions skip the merge. Unlike the dictionary save, there is no duplicate-name check
	 * here.
	 */
	@Override
	public String save(SysFestivalDef sysFestivalDef) {
		try {
			if (!ParameterUtils.isNotValidateId(sysFestivalDef.getId())) {
				SysFestivalDef oldEntity = (SysFestivalDef) sysFestivalDefOrmDao
						.findOne(sysFestivalDef.getId());
				AnnotationAccessUtil.mergeEntity(oldEntity, sysFestivalDef);
			}
			AnnotationAccessUtil.validateEntityBean(sysFestivalDef);
			sysFestivalDefOrmDao.save(sysFestivalDef);
		} catch (Exception e) {
			logger.warn("Save sysFestivalDef Error", e);
			return I18n.message("error.save.validate",
					"对象保存时失败{0}", new Object[] { e.getMessage() });
		}
		return Constants.SUCCESS;
	}

	/**
	 * The whole list goes to the DAO in one call, with no merge and no validateEntityBean, so
	 * these entries skip the checks that save applies.
	 */
	@Override
	public String saveList(List<SysFestivalDef> sysFestivalDefList) {
		try {
			sysFestivalDefOrmDao.save(sysFestivalDefList);
		} catch (Exception e) {
			logger.warn("Bacth Save sysFestivalDef Error", e);
			return I18n.message("error.save.validate",
					"对象批量保存时失败{0}", new Object[] { e.getMessage() });
		}
		return Constants.SUCCESS;
	}

	@Override
	public List<SysFestivalDef> loadRecords(List<Integer> idList) {
		return sysFestivalDefOrmDao.findAll(idList);
	}

	@Override
	public String delete(List<Integer> idList, boolean permanently) {
		try {
			List<SysFestivalDef> list = sysFestivalDefOrmDao.findAll(idList);
			if (permanently) {
				sysFestivalDefOrmDao.delete(list);
			} else {
				for (SysFestivalDef def : list) {
				}
				sysFestivalDefOrmDao.save(list);
			}
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}

	/**
	 * An invalid id returns null without a query, whereas the dictionary service's get returns an
	 * empty object.
	 */
	@Override
	public SysFestivalDef get(Integer id) {
		if (ParameterUtils.isNotValidateId(id)) {
			return null;
		} else {
			return (SysFestivalDef) sysFestivalDefOrmDao.findOne(id);
		}
	}

	@Override
	public PagingBean queryRecords(QueryFilter queryFilter) {
		String sql = "select e.* from sys_festival_def e";
		return jdbcDao.queryForPaging((sql + queryFilter.getWhereSql()),
				queryFilter.getConditionValues(), queryFilter.getPageSize(),
				queryFilter.getPageIndex());
	}

	/**
	 * Special entries are saved as given, with no merge or validation. On failure the message is
	 * built from the entity's class name and the exception text.
	 */
	@Override
	public String saveSpecial(SysFestivalSpecial sysFestivalSpecial) {
		try {
			sysFestivalSpecialOrmDao.save(sysFestivalSpecial);
		} catch (Exception e) {
			return I18nMessage.saveExceptionMessage(SysFestivalSpecial.class.getName(), "sysFestivalSpecial", e.getMessage());
		}
		return Constants.SUCCESS;
	}

	@Override
	public List<SysFestivalSpecial> listSpecial(Integer festivalId) {
	  return sysFestivalSpecialOrmDao.findByFestivalId(festivalId);
	}

	/**
	 * The specials are loaded by id and deleted in one call, so ids that match no row are ignored.
	 */
	@Override
	public String deleteSpecials(List<Integer> specialIds) {
		try {
			sysFestivalSpecialOrmDao.delete(sysFestivalSpecialOrmDao
					.findAll(specialIds));
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}

}

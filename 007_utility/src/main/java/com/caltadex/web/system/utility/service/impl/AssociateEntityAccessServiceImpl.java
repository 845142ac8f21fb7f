/*
 * Saves, deletes and loads entities whose data is split between a main table, handled by an ORM
 * DAO found by naming convention, and a per-entity extra table reached through plain JDBC.
 * daoClass maps the entity class to its DAO class, and SmartHelper supplies the instance. The
 * extra table name is built from the main table name, "_extra_", and the value returned by the
 * getter named by extraTableNameSuffixField. save writes the main row before the extra row, delete
 * removes the main row before the extra row, and the read methods copy the first matching
 * extra-table row into the entity. save reports failures as localized message strings, while the
 * other entity methods log and return null when no DAO is available.
 */
package com.caltadex.web.system.utility.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.OrmDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.bean.AbstractAssociateEntity;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.service.AssociateEntityAccessService;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AssociateEntityAccessServiceImpl implements AssociateEntityAccessService {
	/**
	 * Runs all extra-table SQL; it must be injected through setJdbcDao before any method is
	 * called.
	 */
	private JdbcDao jdbcDao;

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Derives the DAO class by swapping the package segment and appending a suffix, e.g.
	 * com.x.entity.Order becomes com.x.dao.OrderOrmDao; a null return means no such class could be
	 * loaded, and every caller treats null as "no DAO".
	 */
	private Class<?> daoClass(Class<?> entityClass) {
		String entityClassName = entityClass.getName();
		String daoClassName = entityClassName.replace(".entity.", ".dao.") + "OrmDao";
		try {
			return Class.forName(daoClassName);
		} catch (Exception e) {
			logger.warn("找不到:" + entityClassName + "对应的数据库访问对象 OrmDao");
			return null;
		}
	}

	/**
	 * Returns Constants.SUCCESS, or a localized message describing the first check or step that
	 * failed.
	 */
	@Override
	public <T> String save(T entity) {
		if (entity == null) {
			return I18n.message("system.error.entity.null", "被保存对象为空");
		}
		Class<?> clazz = entity.getClass();
		if (!AbstractAssociateEntity.class.isAssignableFrom(clazz)) {
			return I18n.message("system.error.assign.entity"
					, clazz.getName() + "无法赋值给AbstractAssociateEntity");
		}
		AbstractAssociateEntity abstractEntity = (AbstractAssociateEntity) entity;
		Method extraTableNameSuffixValueMethod = null;
		try {
			// getDeclaredMethod only finds methods declared on the entity class itself, not
			// inherited ones; a suffix field "type" resolves to getType.
			extraTableNameSuffixValueMethod = clazz.getDeclaredMethod(
					"get" + ParameterUtils.capitalize(abstractEntity.extraTableNameSuffixField()));
		} catch (Exception e1) {
			logger.warn("获取" + clazz.getName() + "标志扩展字段表后缀名的方法时失败", e1);
			return I18n.message("system.entity.class.exception"
					, "实体对象没有实现或找不到{0}方法"
					, new Object[]{"get" + ParameterUtils.capitalize(abstractEntity.extraTableNameSuffixField())});
		}
		Class<?> daoClazz = daoClass(clazz);
		if (daoClazz == null) {
			return I18n.message("system.orm.dao.null", "数据库操作对象为空");
		}
		// A null bean is reported separately from a missing DAO class, so the two messages tell
		// whether the class or the container lookup failed.
		OrmDao dao = (OrmDao) SmartHelper.getBean(daoClazz);
		if (dao == null) {
			return I18n.message("system.orm.dao.exception", "获取数据库操作对象异常");
		}
		boolean isNewOne = true;
		// Any non-null id switches to the update path, even when findOne finds no stored row; when
		// a row is found, mergeEntity combines the stored and incoming entities before saving. The
		// id is cast to Integer for the lookup.
		if (abstractEntity._id() != null) {
			Object oldEntity = dao.findOne((Integer) abstractEntity._id());
			if (oldEntity != null) {
				try {
					AnnotationAccessUtil.mergeEntity(oldEntity, entity);
				} catch (Exception e) {
					return e.getMessage();
				}
			}
			isNewOne = false;
		}
		String extraTableName = "";
		try {
			String extraTableNameSuffix = String.valueOf(extraTableNameSuffixValueMethod.invoke(entity));
			if (ParameterUtils.isEmptyOrNull(extraTableNameSuffix)) {
				return I18n.message("system.error.field.value.empty"
						, "对象{0}字段{1}值为空"
						, new Object[]{clazz.getName(), abstractEntity.extraTableNameSuffixField()});
			}
			// For table "t_order" and suffix "a", the extra table becomes "t_order_extra_a".
			extraTableName = AnnotationAccessUtil.getTableNameByClass(clazz)
					+ "_extra" + "_" + extraTableNameSuffix;
		} catch (Exception e1) {
			logger.warn("执行获取标志扩展表后缀值方法的名称时失败", e1);
			return I18n.message("system.error.execute.method"
					, "执行反射方法{0}时失败"
					, new Object[]{extraTableNameSuffixValueMethod.getName()});
		}
		if (extraTableName.isEmpty()) {
			return I18n.message("system.error.extra.table.name", "无法初始化扩展表名称");
		}
		try {
			StringBuffer sql = new StringBuffer("");
			List<Object> values = new ArrayList<>();
			if (isNewOne) sql.append("insert into " + extraTableName + "(");
			else sql.append("update " + extraTableName + " set ");
			Map<String, Object> extraValues = abstractEntity.getExtraMap();
			String[] fields = null;
			// Key 0 is emitted last so that only the final column lacks a trailing comma; values
			// are added in the same order, so placeholders stay aligned. For keys [a, b, c], an
			// insert becomes "insert into T(b,c,a,<extraIdField>) values(?,?,?,?)", and an update
			// becomes "update T set b= ? ,c= ? ,a= ?  where <extraIdField>=?".
			fields = extraValues.keySet().toArray(new String[0]);
			for (int i = 1; i < fields.length; i++) {
				if (isNewOne) {
					sql.append(ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(fields[i])).append(",");
				}
				else {
					sql.append(ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(fields[i]))
					.append("= ? ").append(",");
				}
				values.add(extraValues.get(fields[i]));
			}
			if (isNewOne) sql.append(ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(fields[0]));
			else sql.append(ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(fields[0])).append("= ? ");
			values.add(extraValues.get(fields[0]));
			if (isNewOne) {
				sql.append(",").append(abstractEntity.extraIdField()).append(") values(");
				// One placeholder per extra field, then the closing "?)" adds one more for the
				// extra id column.
				for (int i = 0; i < fields.length; i++) {
					sql.append("?").append(",");
				}
				sql.append("?)");
			}
			sql.append(" ");
			if (!isNewOne) sql.append(" where ").append(abstractEntity.extraIdField())
			.append("=").append("?");
			//先保存主表实体，再保存扩展表
			dao.save(entity);
			// The id is read only after dao.save, and it fills the last placeholder: the extra id
			// column on insert, or the where clause on update.
			values.add(abstractEntity._id());
			// The same update call runs both the insert and the update form.
			jdbcDao.update(sql.toString(), values.toArray(new Object[0]));
		} catch (Exception e) {
			e.printStackTrace();
			// Failures while building the SQL, saving the main row or writing the extra row all
			// end here, with the exception text placed in the message.
			return I18n.message("system.error.save.extra", "保存扩展表数据时失败:{0}", new Object[]{e.getMessage()});
		}
		return Constants.SUCCESS;
	}

	/**
	 * Loads every entity for the given ids, then for each one deletes the main row and its extra
	 * row keyed by extraIdField. An entity whose suffix getter cannot be found or invoked is
	 * logged and skipped, and the method still returns SUCCESS.
	 */
	@Override
	public <T> String delete(Class<T> entityClazz, List<Serializable> ids) {
		Class<?> daoClass = daoClass(entityClazz);
		if (daoClass == null) {
			logger.error(I18n.message("system.orm.dao.null", "数据库操作对象为空"));
			return null;
		}
		OrmDao dao = (OrmDao) SmartHelper.getBean(daoClass);
		if (dao == null) {
			logger.error(I18n.message("system.orm.dao.exception", "获取数据库操作对象异常"));
			return null;
		}
		List<Object> entities = dao.findAll(ids);
		for (Object entity : entities) {
			AbstractAssociateEntity abstractEntity = (AbstractAssociateEntity) entity;
			
			String extraTableKeyField = abstractEntity.extraIdField();
			Method extraTableNameSuffixValueMethod = null;
			try {
				// The getter is looked up on the requested class, not on the loaded instance's
				// runtime class.
				extraTableNameSuffixValueMethod = entityClazz.getDeclaredMethod(
						"get" + ParameterUtils.capitalize(abstractEntity.extraTableNameSuffixField()));
			} catch (Exception e1) {
				logger.error(e1.getMessage());
				continue;
			}
			String extraTableName = "";
			try {
				String extraTableNameSuffix = String.valueOf(extraTableNameSuffixValueMethod.invoke(entity));
				extraTableName = AnnotationAccessUtil.getTableNameByClass(entityClazz)
						+ "_extra" + "_" + extraTableNameSuffix;
			} catch (Exception e) {
				logger.error(e.getMessage());
				continue;
			}
			// The same id removes the main row and matches the extra table's key column.
			Serializable objId = abstractEntity._id();
			//先删除主表实体记录
			dao.delete(objId);
			//再删除扩展表对应记录
			String sqlDelete = "DELETE FROM " + extraTableName
					+ " WHERE " + extraTableKeyField + "=?";
			jdbcDao.delete(sqlDelete, new Object[] {objId});
		}
		return Constants.SUCCESS;
	}

	/**
	 * Returns null when the DAO is missing, no entity matches the id, or the suffix getter is not
	 * declared. A failure while invoking the getter is only logged, and execution continues to the
	 * query.
	 */
	@Override
	public <T> Object getOne(Serializable id, Class<T> clazz) {
		Class daoClass = daoClass(clazz);
		if (daoClass == null) {
			logger.error(I18n.message("system.orm.dao.null", "数据库操作对象为空"));
			return null;
		}
		OrmDao dao = (OrmDao) SmartHelper.getBean(daoClass);
		if (dao == null) {
			logger.error(I18n.message("system.orm.dao.exception", "获取数据库操作对象异常"));
			return null;
		}
		Object entity = dao.findOne(id);
		if (entity == null) {
			return null;
		}
		AbstractAssociateEntity abstractEntity = (AbstractAssociateEntity) entity;
		
		String extraTableKeyField = abstractEntity.extraIdField();
		Method extraTableNameSuffixValueMethod = null;
		try {
			extraTableNameSuffixValueMethod = clazz.getDeclaredMethod(
					"get" + ParameterUtils.capitalize(abstractEntity.extraTableNameSuffixField()));
		} catch (Exception e1) {
			logger.error(e1.getMessage());
			return null;
		}
		String extraTableName = "";
		try {
			String extraTableNameSuffix = String.valueOf(extraTableNameSuffixValueMethod.invoke(entity));
			extraTableName = AnnotationAccessUtil.getTableNameByClass(clazz)
					+ "_extra" + "_" + extraTableNameSuffix;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		//查找扩展表对应记录
		String sql = "SELECT * FROM " + extraTableName
				+ " WHERE " + extraTableKeyField + "=?";
		List<Map<String, Object>> extraAttr = jdbcDao.queryForList(
				sql, new Object[] {abstractEntity._id()});
		// Only the first matching extra row is copied; with no match, the entity is returned
		// without extra values.
		if (!extraAttr.isEmpty()) {
			((AbstractAssociateEntity) entity).setExtraFieldValues(extraAttr.get(0));
		}
		return entity;
	}

	/**
	 * Fills extra values in place on the list returned by findAll. If any entity lacks the suffix
	 * getter, the whole call returns null instead of a partial list.
	 */
	@Override
	public <T> List<?> getList(List<Serializable> ids, Class<T> clazz) {
		Class daoClass = daoClass(clazz);
		if (daoClass == null) {
			logger.error(I18n.message("system.orm.dao.null", "数据库操作对象为空"));
			return null;
		}
		OrmDao dao = (OrmDao) SmartHelper.getBean(daoClass);
		if (dao == null) {
			logger.error(I18n.message("system.orm.dao.exception", "获取数据库操作对象异常"));
			return null;
		}
		List<Object> entitys = dao.findAll(ids);
		if (entitys == null) {
			return null;
		}
		for (Object entity : entitys) {
			AbstractAssociateEntity abstractEntity = (AbstractAssociateEntity) entity;
			Method extraTableNameSuffixValueMethod = null;
			try {
				extraTableNameSuffixValueMethod = clazz.getDeclaredMethod(
						"get" + ParameterUtils.capitalize(abstractEntity.extraTableNameSuffixField()));
			} catch (Exception e1) {
				logger.error(e1.getMessage());
				return null;
			}
			String extraTableName = "";
			try {
				String extraTableNameSuffix = String.valueOf(extraTableNameSuffixValueMethod.invoke(entity));
				extraTableName = AnnotationAccessUtil.getTableNameByClass(clazz)
						+ "_extra" + "_" + extraTableNameSuffix;
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			//查找扩展表对应记录
			String extraTableKeyField = abstractEntity.extraIdField();
			String sql = "SELECT * FROM " + extraTableName
					+ " WHERE " + extraTableKeyField + "=?";
			List<Map<String, Object>> extraAttr = jdbcDao.queryForList(
					sql, new Object[] {abstractEntity._id()});
			if (!extraAttr.isEmpty()) {
				((AbstractAssociateEntity) entity).setExtraFieldValues(extraAttr.get(0));
			}
		}
		return entitys;
	}

	/**
	 * Pages over the join of a main table and its extra table; the caller supplies both table
	 * names and the key column.
	 */
	@Override
	public PagingBean queryRecords(String mainTableName, 
			String extraTableName, String extraIdField, 
			QueryFilter filter, Integer pageSize, Integer pageIndex) {
		//需要验证主表是否存在
		jdbcDao.queryTable(mainTableName);
		// For main "t_order", extra "t_order_extra_a" and key "order_id", this yields "t_order
		// INNER JOIN t_order_extra_a ON t_order.id=t_order_extra_a.order_id".
		String viewResources = mainTableName + " INNER JOIN " + extraTableName +
				" ON " + mainTableName + ".id" + "=" + extraTableName + "." + extraIdField;
		// The filter's where clause is appended as is, its placeholders are bound in order from
		// getConditionValues, and queryForPaging applies pageSize and pageIndex.
		String sql = "SELECT * FROM " + viewResources + filter.getWhereSql();
		return jdbcDao.queryForPaging(sql, filter.getConditionValues(), pageSize, pageIndex);
	}

}

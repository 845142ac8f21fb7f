/*
 * Exposes database access to remote callers over RMI. Every public method first checks the
 * supplied application id against the configured "app.id" and throws RemoteException on a
 * mismatch. It then either runs SQL through the JdbcDao bean fetched from SmartHelper, or derives
 * an OrmDao interface from the entity class name and reflectively invokes a method on that
 * interface's bean. Reflection failures are logged and turned into an empty list, null or a
 * message string instead of being thrown, so callers must inspect return values rather than rely
 * on exceptions.
 */
package com.caltadex.web.core.rmi.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.rmi.IRemoteDaoProxy;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DaoProxyServiceImpl extends UnicastRemoteObject implements IRemoteDaoProxy {

	private static final long serialVersionUID = 3657879361938889743L;

	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Calling the UnicastRemoteObject constructor exports this object on an anonymous port, which
	 * is why construction can throw RemoteException.
	 */
	public DaoProxyServiceImpl() throws RemoteException {
		super();
	}

	/** 验证应用ID：只接受本应用的 app.id */
	private void validateAppId(String appId, String methodName) throws RemoteException {
		// A null id is rejected before equals is reached, and the comparison is exact and
		// case-sensitive; the configured value is read again on each call rather than cached.
		if (appId == null || !appId.equals(Constants.getString("app.id"))) {
			throw new RemoteException("应用ID:" + appId + " 无权执行 " + methodName);
		}
	}

	/** 执行不带参数的查询 */
	@Override
	public List<Map<String, Object>> queryForList(String appId, String sql) throws RemoteException {
		validateAppId(appId, "queryForList");
		// The DAO bean is looked up on every call instead of being held in a field, so this object
		// needs no wiring of its own.
		JdbcDao jdbcDao = (JdbcDao) SmartHelper.getBean(JdbcDao.class);
		return jdbcDao.queryForList(sql);
	}

	/** 执行带参数的查询 */
	@Override
	public List<Map<String, Object>> queryForList(String appId, String sql, Object[] parametes) throws RemoteException {
		validateAppId(appId, "queryForList");
		JdbcDao jdbcDao = (JdbcDao) SmartHelper.getBean(JdbcDao.class);
		return jdbcDao.queryForList(sql, parametes);
	}

	/** 执行不带参数的分页查询 */
	@Override
	public PagingBean queryForPaging(String appId, String sql, Integer pageIndex, Integer pageSize)
			throws RemoteException {
		validateAppId(appId, "queryForList");
		JdbcDao jdbcDao = (JdbcDao) SmartHelper.getBean(JdbcDao.class);
		// An empty parameter array stands for no bind values; the DAO receives page size before
		// page index, the reverse of this method's own parameter order.
		return jdbcDao.queryForPaging(sql, new Object[0], pageSize, pageIndex);
	}

	/** 执行带参数的分页查询 */
	@Override
	public PagingBean queryForPaging(String appId, String sql, Object[] parametes, Integer pageIndex, Integer pageSize)
			throws RemoteException {
		validateAppId(appId, "queryForList");
		JdbcDao jdbcDao = (JdbcDao) SmartHelper.getBean(JdbcDao.class);
		return jdbcDao.queryForPaging(sql, parametes, pageSize, pageIndex);
	}

	/** 查询实体类对应的dao类 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private Class<?> findDaoClassForEntity(Class entityClass) {
		String classFullName = entityClass.getName();
		// 根据实体全路径名称转换OrmDao全路径名称
		// com.caltadex.runnable.entity.caltadex.User
		// com.caltadex.runnable.dao.caltadex.UserOrmDao
		String daoInterfaceClassName = classFullName.replace(".entity.", ".dao.").concat("OrmDao");
		try {
			return Class.forName(daoInterfaceClassName);
		} catch (Exception e) {
			// A missing interface is logged at info level and yields null, which each caller
			// returns straight to the remote client.
			logger.info("查询" + entityClass.getName() + "对应的OrmDao失败", e);
		}
		return null;
	}

	/** 执行OrmDao方法 */
	@SuppressWarnings({ "hiding", "unchecked", "rawtypes" })
	@Override
	public <T> List<T> execOrmDaoMethod(String appId, Class<T> returnType, String methodName, Object[] parameters) throws RemoteException {
		validateAppId(appId, "execOrmDaoMethod");
		Class<?> daoInterfaceClass = findDaoClassForEntity(returnType);
		if (null == daoInterfaceClass) {
			return null;
		}
		try {
			// 查找方法
			Method method = null;
			Method[] methods = daoInterfaceClass.getMethods();
			for (Method m : methods) {
				// Matching is by name and argument count only, so among overloads of the same
				// arity the one picked is whichever getMethods lists first.
				if (m.getName().equals(methodName) && m.getParameters().length == parameters.length) {
					method = m;
					break;
				}
			}
			if (method == null) {
				logger.debug(
						appId + " 调用 " + returnType.getSimpleName() + " 的 OrmDao 方法" + methodName + " 失败,没找到方法.");
			}
			// 调用
			return (List<T>) method.invoke(SmartHelper.getBean(daoInterfaceClass), parameters);
		} catch (Exception e) {
			logger.warn("执行本地OrmDao反射操作失败", e);
			// A failure, such as an exception thrown inside the DAO method, ends here as an empty
			// list, which the caller cannot tell apart from a query with no rows.
			return new ArrayList<T>();
		}
	}

	/** 执行findAll */
	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> findAll(String appId, Class<T> returnType) throws RemoteException {
		validateAppId(appId, "findAll");
		Class<?> daoInterfaceClass = findDaoClassForEntity(returnType);
		if (null == daoInterfaceClass) {
			return null;
		}
		try {
			// 查找方法
			Method method = null;
			Method[] methods = daoInterfaceClass.getMethods();
			for (Method m : methods) {
				// Only the zero-argument overload qualifies, since the invocation passes no
				// arguments.
				if (m.getName().equals("findAll") && m.getParameterTypes().length == 0) {
					method = m;
					break;
				}
			}
			if (method == null) {
				logger.debug(appId + " 调用 " + returnType.getSimpleName() + " 的 OrmDao 方法 findAll 失败,没找到方法.");
			}
			// 调用
			return (List<T>) method.invoke(SmartHelper.getBean(daoInterfaceClass));
		} catch (Exception e) {
			logger.warn("执行本地OrmDao反射操作失败", e);
			return new ArrayList<T>();
		}
	}

	/**
	 * 继承的方法也要查找; 有多个重载时取能接收参数且参数类型最具体的那个, 没有时为null
	 */
	private static Method findSingleArgMethod(Class<?> daoInterfaceClass, String name, Object arg) {
		Method method = null;
		for (Method m : daoInterfaceClass.getMethods()) {
			// A candidate is kept only if its parameter type accepts arg and is at least as
			// specific as the current pick. Example: with delete(Object) and delete(Long) and a
			// Long argument, both accept it; whichever is seen first, Long survives because Object
			// is assignable from Long but not the reverse. A null arg fails isInstance for every
			// overload, so the result is null.
			if (m.getName().equals(name) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(arg)
					&& (method == null || method.getParameterTypes()[0].isAssignableFrom(m.getParameterTypes()[0]))) {
				method = m;
			}
		}
		return method;
	}

	/** 执行delete accountPasswordRememberOrmDao.delete(transientInstance); */
	@SuppressWarnings("unchecked")
	@Override
	public <T> String delete(String appId, Class<T> returnType, Object idValue) throws RemoteException {
		validateAppId(appId, "delete");
		Class<?> daoInterfaceClass = findDaoClassForEntity(returnType);
		if (null == daoInterfaceClass) {
			return null;
		}
		try {
			// 查找方法
			Method method = findSingleArgMethod(daoInterfaceClass, "delete", idValue);
			if (method == null) {
				logger.debug(
						appId + " 调用 " + returnType.getSimpleName() + " 的 OrmDao 的 delete 方法 失败,没找到方法.");
				// The not-found message is returned as the result rather than thrown, so callers
				// compare against Constants.SUCCESS to detect failure.
				return appId + " 调用 " + returnType.getSimpleName() + " 的 OrmDao 的 delete 方法 失败,没找到方法.";
			}
			// 调用
			method.invoke(SmartHelper.getBean(daoInterfaceClass), idValue);
			return Constants.SUCCESS;
		} catch (Exception e) {
			logger.warn("执行本地OrmDao反射操作失败", e);
			// Method.invoke wraps exceptions thrown by the DAO in InvocationTargetException, so
			// the cause's message is preferred; other reflection errors have no cause and report
			// their own message.
			return (e.getCause() == null ? e : e.getCause()).getMessage();
		}
	}

	/** 执行save accountPasswordRememberOrmDao.save(transientInstance); */
	@SuppressWarnings("unchecked")
	@Override
	public <T> String save(String appId, Class<T> returnType, T entity) throws RemoteException {
		validateAppId(appId, "save");
		Class<?> daoInterfaceClass = findDaoClassForEntity(returnType);
		if (null == daoInterfaceClass) {
			return null;
		}
		try {
			// 查找方法
			Method method = findSingleArgMethod(daoInterfaceClass, "save", entity);
			if (method == null) {
				logger.debug(appId + " 调用 " + returnType.getSimpleName() + " 的 OrmDao 的 save 方法 失败,没找到方法.");
				return appId + " 调用 " + returnType.getSimpleName() + " 的 OrmDao 的 save 方法 失败,没找到方法.";
			}
			// 调用
			method.invoke(SmartHelper.getBean(daoInterfaceClass), entity);
			return Constants.SUCCESS;
		} catch (Exception e) {
			logger.warn("执行本地OrmDao反射操作失败", e);
			return (e.getCause() == null ? e : e.getCause()).getMessage();
		}
	}

	/** 执行findOne instance = accountInfoOrmDao.findOne(parameterId); */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T findOne(String appId, Class<T> returnType, Object idValue) throws RemoteException {
		validateAppId(appId, "findOne");
		Class<?> daoInterfaceClass = findDaoClassForEntity(returnType);
		if (null == daoInterfaceClass) {
			return null;
		}
		try {
			// 查找方法
			Method method = null;
			Method[] methods = daoInterfaceClass.getMethods();
			for (Method m : methods) {
				// Unlike delete and save, the first one-argument findOne is taken without checking
				// that idValue fits its parameter type; a type mismatch throws inside invoke and
				// ends in the catch below.
				if (m.getName().equals("findOne") && m.getParameterTypes().length == 1) {
					method = m;
					break;
				}
			}
			if (method == null) {
				logger.debug(
						appId + " 调用 " + returnType.getSimpleName() + " 的 OrmDao 方法 findOne 失败,没找到方法.");
				return null;
			}
			// 调用
			return (T) method.invoke(SmartHelper.getBean(daoInterfaceClass), idValue);
		} catch (Exception e) {
			logger.warn("执行本地OrmDao反射操作失败", e);
			// A null result here covers both reflection errors and DAO exceptions, so it looks the
			// same as a record that was not found.
			return null;
		}
	}
}

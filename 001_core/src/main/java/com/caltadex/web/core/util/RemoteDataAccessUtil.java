/*
 * Client-side wrapper for a remote DAO reached over Java RMI; every call is tagged with the appId
 * this instance was built with. Each public method looks the service up afresh through getService
 * and then forwards the call. The map-taking variants first turn the condition map into a where
 * fragment and parameter values with QueryFilter, then reuse the parameterized overloads. A failed
 * lookup or a failed remote call returns null; save and delete return the exception's message on a
 * failed call.
 */
package com.caltadex.web.core.util;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.rmi.IRemoteDaoProxy;

import java.rmi.Naming;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RemoteDataAccessUtil {
    /**
     * Can be replaced through setLogger. Lookup failures are logged at info level and remote call
     * failures at debug level.
     */
    private Logger logger = Logger.getLogger(this.getClass());

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    private String appId = null;

    private String host = null;

    private String port = null;

    // appId 为数据源使用者标识
    public RemoteDataAccessUtil(String appId) {
        this.appId = appId;
        this.host = Constants.getString(appId + ".service.host", "127.0.0.1");
        this.port = Constants.getString(appId + ".service.port", "9098");
    }

    /**
     * Takes host and port as given; the service name is still read from config on every lookup.
     */
    public RemoteDataAccessUtil(String appId, String host, String port) {
        this.appId = appId;
        this.host = host;
        this.port = port;
    }

    private IRemoteDaoProxy getService() {
        try {
            IRemoteDaoProxy remoteDao = (IRemoteDaoProxy) Naming.lookup("rmi://"
                    + host
                    + ":"
                    + port
                    + "/"
                    + Constants.getString(appId + ".service.name",
                    "IRemoteDaoProxyService"));
            return remoteDao;
        } catch (Exception e) {
            logger.info("Find Remote Dao Service Error",e);
            // Returning null tells each caller to return null at once without attempting the
            // remote call.
            return null;
        }
    }

    public List<Map<String, Object>> query(String sql) {
        try {
            IRemoteDaoProxy remoteDao = getService();
            if (remoteDao == null)
                return null;
            return remoteDao.queryForList(appId, sql);
        } catch (Exception e) {
            logger.debug("执行远程 " + appId + "queryForList 失败", e);
            return null;
        }

    }

    public List<Map<String, Object>> query(String sql, Object[] parameters) {
        try {
            IRemoteDaoProxy remoteDao = getService();
            if (remoteDao == null)
                return null;
            return remoteDao.queryForList(appId, sql, parameters);
        } catch (Exception e) {
            logger.debug("执行远程 " + appId + "queryForList 带参数查询失败", e);
            return null;
        }
    }

    public List<Map<String, Object>> query(String sql, Map<String, Object> queryCondition) {
        // The filter's where fragment is concatenated straight onto sql with no separator added.
        // Its condition values become the positional parameters.
        QueryFilter filter = QueryFilter.parseQueryCondition(queryCondition); //解析查询条件
        return query(sql.concat(filter.getWhereSql()), filter.getConditionValues());
    }

    public PagingBean queryForPaging(String sql, Integer pageIndex,
                                     Integer pageSize) {
        try {
            IRemoteDaoProxy remoteDao = getService();
            if (remoteDao == null)
                return null;
            return remoteDao.queryForPaging(appId, sql, pageIndex, pageSize);
        } catch (Exception e) {
            logger.debug("执行远程 " + appId + "queryForPaging 失败", e);
            return null;
        }

    }

    public PagingBean queryForPaging(String sql, Object[] parameters, Integer pageIndex,
                                     Integer pageSize) {
        try {
            IRemoteDaoProxy remoteDao = getService();
            if (remoteDao == null)
                return null;
            return remoteDao.queryForPaging(appId, sql, parameters, pageIndex, pageSize);
        } catch (Exception e) {
            logger.debug("执行远程 " + appId + "queryForPaging 带参数查询失败", e);
            return null;
        }

    }

    public PagingBean queryForPaging(String sql, Integer pageIndex,
                                     Integer pageSize, Map<String, Object> queryCondition) {
        // Follows the same pattern as the map-taking query: the fragment is appended, its values
        // are bound, and the call goes through the parameterized paging overload.
        QueryFilter filter = QueryFilter.parseQueryCondition(queryCondition); //解析查询条件
        return queryForPaging(sql.concat(filter.getWhereSql()), filter.getConditionValues(), pageIndex, pageSize);
    }

    public <T> T findOne(Class<T> returnType, Object paramId) {
        try {
            IRemoteDaoProxy remoteDao = getService();
            if (remoteDao == null)
                return null;
            return remoteDao.findOne(appId, returnType, paramId);
        } catch (Exception e) {
            logger.debug("执行远程 " + appId + "OrmDao  executeOrmDaoFindOne查询失败", e);
            return null;
        }
    }

    public <T> List<T> queryEntityList(Class<T> returnType, String methodName, Object[] parameters) {
        // Forwards only method names that begin with "findBy". Any other name, such as
        // "deleteById", returns null without contacting the service. A null methodName throws
        // here, outside the try.
        if (methodName.startsWith("findBy") == false) {
            logger.debug("仅允许使用findBy开头的查询方法");
            return null;
        }
        try {
            IRemoteDaoProxy remoteDao = getService();
            if (remoteDao == null)
                return null;
            return remoteDao.execOrmDaoMethod(appId, returnType, methodName, parameters);
        } catch (Exception e) {
            logger.debug("执行远程 " + appId + "OrmDao  execOrmDaoMethod 查询失败", e);
            return null;
        }
    }

    public <T> List<T> findAll(Class<T> returnType) {
        try {
            IRemoteDaoProxy remoteDao = getService();
            if (remoteDao == null)
                return null;
            return remoteDao.findAll(appId, returnType);
        } catch (Exception e) {
            logger.debug("执行远程 " + appId + "OrmDao findAll 查询失败", e);
            return null;
        }

    }

    /**
     * Returns the remote result on success, null when the service cannot be found, and the
     * exception's message when the remote call fails. A caller therefore cannot tell a missing
     * service from a null result.
     */
    public <T> String save(Class<T> returnType, T entity) {

        try {
            IRemoteDaoProxy remoteDao = getService();
            if (remoteDao == null)
                return null;
            return remoteDao.save(appId, returnType, entity);
        } catch (Exception e) {
            logger.debug("执行远程 " + appId + "OrmDao  save 失败", e);
            return e.getMessage();
        }

    }

    /**
     * Follows the same return contract as save: the remote result, null when the service cannot be
     * found, or the exception's message when the call fails.
     */
    public <T> String delete(Class<T> returnType, Object paramId) {
        try {
            IRemoteDaoProxy remoteDao = getService();
            if (remoteDao == null)
                return null;
            return remoteDao.delete(appId, returnType, paramId);
        } catch (Exception e) {
            logger.debug("执行远程 " + appId + "OrmDao  delete 失败", e);
            return e.getMessage();
        }
    }


}

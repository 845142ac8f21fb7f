/*
 * Remote interface for running SQL queries, paged queries and typed entity operations on the
 * server, each against a data source chosen by name. Every method declares RemoteException as RMI
 * requires, and arguments and results cross the wire, so they must be serializable.
 */
package com.caltadex.web.core.rmi;

import com.caltadex.core.dao.page.PagingBean;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/***
 * RMI:数据访问层方法接口
 * 
 * 
 */
public interface IRemoteDaoProxy extends Remote {

	// 按sql语句查询,返回一个Map的List
	public List<Map<String, Object>> queryForList(String dataSource, String sql) throws RemoteException;

	// 按sql语句查询,返回一个Map的List
	public List<Map<String, Object>> queryForList(String dataSource, String sql, Object[] params) throws RemoteException;

	// 按sql语句分页查询,返回PagingBean
	public PagingBean queryForPaging(String dataSource, String sql, Integer pageNo, Integer pageSize) throws RemoteException;

	// 按sql语句分页查询,返回PagingBean
	public PagingBean queryForPaging(String dataSource, String sql, Object[] params, Integer pageNo, Integer pageSize) throws RemoteException;

	/**
	 * The server method is chosen by its name as a string, with args passed in order; results come
	 * back as a list of clazz.
	 */
	public <T> List<T> execOrmDaoMethod(String dataSource, Class<T> clazz, String methodName, Object[] args) throws RemoteException;

	public <T> List<T> findAll(String dataSource, Class<T> clazz) throws RemoteException;

	public <T> String delete(String dataSource, Class<T> clazz, Object id) throws RemoteException;

	/**
	 * Returns a String rather than the saved entity, as does delete.
	 */
	public <T> String save(String dataSource, Class<T> clazz, T value) throws RemoteException;

	public <T> T findOne(String dataSource, Class<T> clazz, Object id) throws RemoteException;

}

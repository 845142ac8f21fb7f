/* Stand-in for the framework com.caltadex.core (not in the tree): the program's one JdbcDao, adding beans, counts, updates and batches. */
package com.caltadex.core.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.EntityManagerFactory;
import javax.persistence.metamodel.EntityType;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

import com.caltadex.core.smart.SmartHelper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

public class JdbcDao extends BasicJdbcDao {

	/** Rows as beans: a column goes to the field whose @Column names it, else to its camelCase property; an interface gets the entity class implementing it, else a map-backed proxy. */
	@SuppressWarnings("unchecked")
	public <T> List<T> queryForList(String sql, Class<T> type, Object... args) {
		EntityManagerFactory emf = type.isInterface() ? SmartHelper.getBean(EntityManagerFactory.class) : null;
		for (EntityType<?> e : emf == null ? new ArrayList<EntityType<?>>() : emf.getMetamodel().getEntities()) {
			if (type.isAssignableFrom(e.getJavaType())) {
				return (List<T>) queryForList(sql, e.getJavaType(), args);
			}
		}
		List<Map<String, Object>> rows = queryForList(sql, args);
		List<T> list = new ArrayList<T>();
		Map<String, String> columns = new HashMap<String, String>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Column col = f.getAnnotation(Column.class);
				if (col != null && !col.name().isEmpty()) {
					columns.put(camel(col.name()), f.getName());
				}
			}
		}
		for (Map<String, Object> row : rows) {
			if (type.isInterface()) {
				list.add((T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
					String n = m.getName().replaceFirst("^(get|is)", "");
					return row.get(Character.toLowerCase(n.charAt(0)) + n.substring(1));
				}));
				continue;
			}
			try {
				T bean = type.getDeclaredConstructor().newInstance();
				BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(bean);
				for (Map.Entry<String, Object> e : row.entrySet()) {
					String prop = columns.getOrDefault(e.getKey(), e.getKey());
					if (bw.isWritableProperty(prop)) {
						bw.setPropertyValue(prop, e.getValue());
					}
				}
				list.add(bean);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(type + " can't be made from a row", e);
			}
		}
		return list;
	}

	public int getCount(String sql, Object... args) {
		Number n = jdbcTemplate.queryForObject(sql, Number.class, args);
		return n == null ? 0 : n.intValue();
	}

	public int update(String sql, Object... args) {
		return jdbcTemplate.update(sql, args);
	}

	public int delete(String sql, Object... args) {
		return jdbcTemplate.update(sql, args);
	}

	public int[] batchUpdate(String sql, List<Object[]> batchArgs) {
		return jdbcTemplate.batchUpdate(sql, batchArgs);
	}

	/** Several statements in one transaction, the DELETE statements first. */
	public void batchMixedUpdate(Map<String, List<Object[]>> sqlToArgs) throws Exception {
		new TransactionTemplate(new DataSourceTransactionManager(getDataSource())).execute(status -> {
			sqlToArgs.entrySet().stream().sorted((a, b) -> Boolean.compare(!isDelete(a.getKey()), !isDelete(b.getKey())))
					.forEach(e -> jdbcTemplate.batchUpdate(e.getKey(), e.getValue()));
			return null;
		});
	}

	private static boolean isDelete(String sql) {
		return sql.trim().toLowerCase().startsWith("delete");
	}

	public List<Object> queryForValList(String sql, Object... args) {
		return jdbcTemplate.query(sql, new SingleColumnRowMapper<Object>(), args);
	}

	/** Throws when the table does not exist; else returns its row count. */
	public Object queryTable(String tableName) {
		if (!tableName.matches("\\w+")) {
			throw new IllegalArgumentException(tableName);
		}
		return jdbcTemplate.queryForObject("select count(*) from " + tableName, Integer.class);
	}

}

/* Stand-in for the framework com.caltadex.core (not in the tree): SQL on the DataSource, rows as maps with camelCase keys, paging by pageSize/pageIndex. */
package com.caltadex.core.dao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.smart.SmartHelper;

public class BasicJdbcDao {
	protected JdbcTemplate jdbcTemplate;
	/** 0 camelCase keys (default), 1 column labels as they are, 2 upper-case labels; for this thread's next query. */
	private static final ThreadLocal<Integer> FIELD_CAST = new ThreadLocal<Integer>();

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public DataSource getDataSource() {
		return jdbcTemplate.getDataSource();
	}

	public void setFieldCast(Integer style) {
		FIELD_CAST.set(style);
	}

	public static String camel(String label) {
		if (!label.contains("_") && !label.equals(label.toUpperCase())) {
			return label;
		}
		StringBuilder sb = new StringBuilder();
		boolean up = false;
		for (char c : label.toLowerCase().toCharArray()) {
			if (c == '_') {
				up = sb.length() > 0;
			} else {
				sb.append(up ? Character.toUpperCase(c) : c);
				up = false;
			}
		}
		return sb.toString();
	}

	protected RowMapper<Map<String, Object>> mapMapper() {
		Integer style = FIELD_CAST.get();
		FIELD_CAST.remove();
		return (ResultSet rs, int rowNum) -> {
			ResultSetMetaData md = rs.getMetaData();
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				String label = JdbcUtils.lookupColumnName(md, i);
				String key = style == null || style == 0 ? camel(label) : style == 1 ? label : label.toUpperCase();
				row.put(key, JdbcUtils.getResultSetValue(rs, i));
			}
			return row;
		};
	}

	public List<Map<String, Object>> queryForList(String sql) {
		return jdbcTemplate.query(sql, mapMapper());
	}

	public List<Map<String, Object>> queryForList(String sql, Object... args) {
		return jdbcTemplate.query(sql, mapMapper(), args);
	}

	public PagingBean queryForPaging(String sql, Integer pageSize, Integer pageIndex) {
		return queryForPaging(sql, new Object[0], pageSize, pageIndex);
	}

	/** pageSize null or <= 0 gives every row; pageIndex counts from system.pageindex.start. */
	public PagingBean queryForPaging(String sql, Object[] args, Integer pageSize, Integer pageIndex) {
		int start = SmartHelper.getConfigResourceInteger("system.pageindex.start", 0);
		int index = pageIndex == null ? start : pageIndex;
		PagingBean page = new PagingBean(pageSize, index);
		Object[] a = args == null ? new Object[0] : args;
		Integer total = jdbcTemplate.queryForObject("select count(*) from (" + sql + ") smart_count_t", Integer.class, a);
		page.setTotalItems(total == null ? 0 : total);
		if (pageSize == null || pageSize <= 0) {
			page.setData(queryForList(sql, a));
		} else {
			page.setData(queryForList(sql + " limit " + pageSize + " offset " + Math.max(0, index - start) * pageSize, a));
		}
		return page;
	}

}

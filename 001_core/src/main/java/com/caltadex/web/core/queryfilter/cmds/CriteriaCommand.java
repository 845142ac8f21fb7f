package com.caltadex.web.core.queryfilter.cmds;

import org.hibernate.Criteria;

public interface CriteriaCommand {
	/**
	 * Sort-direction literals shared by commands that append ordering to a Criteria.
	 */
	public static final String SORT_DESC="desc";
	public static final String SORT_ASC="asc";
	/**
	 * 根据条件追加到Criteria中去
	 * @param criteria 自定义查询条件
	 * @return 返回查询条件
	 */
	public Criteria execute(Criteria criteria);
}

/*
 * DAO for AssocItem rows, keyed by their Integer id.
 */
package com.caltadex.web.apptest.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.apptest.entity.AssocItem;

public interface AssocItemOrmDao extends OrmDao<AssocItem, Integer> {
}

/*
 * Spring Data repository for system actions, with single-column finders and one finder that
 * excludes rows by id and by url.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysActionInfo;

import java.util.List;

/**
 * 系统操作DAO
 **/
public interface SysActionInfoOrmDao extends OrmDao<SysActionInfo, Integer> {

    List<SysActionInfo> findByUrl(String url);

    List<SysActionInfo> findByName(String name);

    List<SysActionInfo> findByIcon(String icon);

    List<SysActionInfo> findByIconColor(String iconColor);

    List<SysActionInfo> findByCompanyId(Integer companyId);

    List<SysActionInfo> findByAppId(Integer appId);

    /**
     * Both exclusions must hold: with ids [1,2] and urls ["/a"], ids 1 and 2 and any row at "/a"
     * are skipped, and the rest come back sorted by id ascending.
     */
    List<SysActionInfo> findByIdNotInAndUrlNotInOrderByIdAsc(List<Integer> ids, List<String> urls);
}

/*
 * Spring Data repository for menu entries, which form a tree through pid. Finders read children,
 * batches of parents, or a company's menus sorted by parent and order.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysUrlMenu;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 系统菜单DAO
 */
public interface SysMenuOrmDao extends OrmDao<SysUrlMenu, Integer> {

    /**
     * Overrides the inherited findAll so it returns only rows with disabled=0, sorted by orderno.
     * None of the derived finders below applies that filter.
     */
    @Override
    @Query("SELECT s FROM SysUrlMenu s where disabled=0 order by orderno asc")
    List<SysUrlMenu> findAll();

    /**
     * Returns only the ids of direct children of pid, one level deep, with no ordering.
     */
    @Query("SELECT s.id FROM SysUrlMenu s where s.pid=:pid")
    List<Integer> loadIdList(Integer pid);

    List<SysUrlMenu> findByPid(Integer pid);

    List<SysUrlMenu> findByPidIn(List<Integer> pids);

    List<SysUrlMenu> findByPidOrderByOrdernoAsc(Integer pid);

    List<SysUrlMenu> findByUrl(String url);

    List<SysUrlMenu> findByName(String name);

    List<SysUrlMenu> findByNameAndPid(String name,Integer pid);


    List<SysUrlMenu> findByCompanyId(Integer CompanyId);

    /**
     * Sorting by pid and then orderno keeps siblings together in display order, which helps when
     * building the tree.
     */
    List<SysUrlMenu> findByCompanyIdOrderByPidAscOrdernoAsc(Integer companyId);

    List<SysUrlMenu> findByCompanyIdAndShowOnNaviOrderByPidAscOrdernoAsc(Integer companyId, Integer navi);

    List<SysUrlMenu> findByIdInOrderByPidAscOrdernoAsc(List<Integer> ids);

    List<SysUrlMenu> findByCompanyIdAndShowOnNaviAndIdNotInOrderByPidAscOrdernoAsc(Integer CompanyId, Integer ShowOnNavi, List<Integer> ids);
}

/*
 * Spring Data repository for password-reset records, looked up by reset key or by expiry value.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysAccountReset;

import java.util.List;

/**
 * @Description 重置密码DAO
 */
public interface SysAccountResetOrmDao extends OrmDao<SysAccountReset, String> {


    List<SysAccountReset> findByResetKey(String key);

    List<SysAccountReset> findByExpireDate(Long expireDate);

    /**
     * The comparison is strict, so a record whose expireDate equals the argument is left out.
     */
    List<SysAccountReset> findByExpireDateGreaterThan(Long expireDate);

}

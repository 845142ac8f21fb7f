/*
 * Spring Data repository for access keys: derived finders select rows by a single column, and
 * changeDisable rewrites the disabled flag with a bulk JPQL update that returns the number of rows
 * changed.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysAccessKey;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 访问密钥持久层
 **/
public interface SysAccessKeyOrmDao extends OrmDao<SysAccessKey, Integer> {

    List<SysAccessKey> findByName(String name);

    List<SysAccessKey> findByClientId(String clientId);

    List<SysAccessKey> findByStartDate(Date startDate);

    List<SysAccessKey> findByExpiredDate(Date expiredDate);

    /**
     * Returns one entity rather than a list, so no match gives null and more than one match makes
     * Spring Data throw.
     */
    SysAccessKey findByAccessKey(String accessKey);

    List<SysAccessKey> findByDisabled(Integer disabled);

    /**
     * 改变是否禁用
     *
     * @param disabled    禁用状态
     * @param accessKeyId 密钥主键ID
     * @return 改变结果
     */
    @Modifying
    @Query("update SysAccessKey s set s.disabled=:disabled where s.id=:accessKeyId")
    Integer changeDisable(Integer disabled, Integer accessKeyId);

}

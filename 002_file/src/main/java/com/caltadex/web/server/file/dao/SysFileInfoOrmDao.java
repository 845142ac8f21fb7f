/*
 * Repository for SysFileInfo rows keyed by a String id, with one derived finder per column. The
 * upload service uses findByUri to reuse an existing record when a file is saved to the same path
 * again.
 */
package com.caltadex.web.server.file.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.server.file.entity.SysFileInfo;

import java.util.Date;
import java.util.List;

public interface SysFileInfoOrmDao extends OrmDao<SysFileInfo, String> {
    List<SysFileInfo> findByName(String name);

    List<SysFileInfo> findByDocType(String docType);

    List<SysFileInfo> findByByteSize(Integer byteSize);

    List<SysFileInfo> findByLastUpdateTime(Date lastUpdateTime);

    List<SysFileInfo> findByUri(String uri);

}

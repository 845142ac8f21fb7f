/*
 * Contract for the file module's storage. It saves uploads to disk with one database record each,
 * deletes records and their files by id, and fetches a single record. It also converts Office
 * documents to PDF for preview and runs paged queries over the records. delete reports its outcome
 * as a string: the success constant or an error message.
 */
package com.caltadex.web.server.file.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.file.UploadResultBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.server.file.entity.SysFileInfo;

import java.io.File;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface FileManagerService {
    /**
     * 保存文件
     *
     * @param fileList      文件列表
     * @param folderName    子文件夹名称
     * @param delWhenExist  覆盖
     * @return 每个文件的上传结果
     */
    List<UploadResultBean> saveList(List<MultipartFile> fileList, String folderName, boolean delWhenExist);

    /**
     * 根据文件Ids删除文件
     */
    String delete(List<String> idList);

    /**
     * 根据id获取文件信息
     */
    SysFileInfo get(String id);

    /**
     * 使用openOffice将文档转换为pdf
     */
    File previewByOpenOffice(String uri, String documentType);

    /**
     * 分页查询文件信息
     */
    PagingBean listFileInfo(QueryFilter queryFilter, Integer pageSize, Integer pageIndex);
}

/*
 * Handles upload, delete, lookup, download, preview and paged search of stored file records, and
 * returns each result as a SmartView. Each method hands the storage and database work to
 * FileManagerService, then wraps the answer as a success, error, file or page view. save collects
 * the multipart parts of the request before passing them on. fileInfo, download and previewFile
 * first load the SysFileInfo by id and return the same "file does not exist" error when no record
 * is found. previewFile streams the stored file as it is, unless its type is an Office format;
 * then it streams the converted file the service returns.
 */
package com.caltadex.web.server.file.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.DateUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.server.file.entity.SysFileInfo;
import com.caltadex.web.server.file.service.FileManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@SmartComment("SysFileInfo实例增删改查接口层")
public class FileManagerControl extends BasicControl {
    /**
     * Injected through the setter and used by every request method, so it must be set before any
     * request is served.
     */
    private FileManagerService fileManagerService;

    public void setFileManagerService(FileManagerService fileManagerService) {
        this.fileManagerService = fileManagerService;
    }

    @SmartComment("保存上传的文件")
    public SmartView save(HttpServletRequest request, String folderName, boolean delWhenExist) {
        // A null or empty folder name becomes "", so the service stores the files directly under
        // the base upload folder.
        if (ParameterUtils.isEmptyOrNull(folderName)) {
            folderName = "";
        }
        // The resolver only decides whether the request is multipart; for any other request the
        // list stays empty and the service returns an empty result list.
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(request.getSession().getServletContext());
        List<MultipartFile> fileList = new ArrayList<>();
        if (multipartResolver.isMultipart(request)) {
            // The cast assumes the request object already implements MultipartHttpServletRequest;
            // if it does not, a ClassCastException is thrown.
            MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
            Iterator<String> iter = multiRequest.getFileNames();
            while (iter.hasNext()) {
                MultipartFile file = multiRequest.getFile(iter.next());
                // getFile can return null for a part name, and those entries are skipped.
                if (file != null) {
                    fileList.add(file);
                }
            }
        }
        // The view is always SUCCESS, even when some files fail, because each UploadResultBean
        // carries its own status and error message.
        return SmartView.SUCCESS(fileManagerService.saveList(fileList, folderName, delWhenExist));
    }

    @SmartComment("按ID列表删除文件")
    public SmartView delete(List<String> ids) {
        // The service returns either Constants.SUCCESS or an error message string, and that string
        // is handed to dbAccess.
        return dbAccess(fileManagerService.delete(ids));
    }

    @SmartComment("按ID获取文件信息")
    public SmartView fileInfo(String id) {
        SysFileInfo fileInfo = fileManagerService.get(id);
        if (fileInfo == null) {
            return SmartView.ERROR(I18n.message("error.file.not.exist", "文件不存在"));
        }
        // Only name, type, size and formatted time are returned; the id and the server path (uri)
        // are left out of the map.
        Map<String, Object> info = new HashMap<>();
        info.put("name", fileInfo.getName());
        info.put("docType", fileInfo.getDocType());
        info.put("size", fileInfo.getByteSize());
        info.put("lastUpdateTime", DateUtil.format(fileInfo.getLastUpdateTime()));
        return SmartView.SUCCESS(info);
    }

    @SmartComment("根据id下载文件")
    public SmartView download(String id) {
        SysFileInfo fileInfo = fileManagerService.get(id);
        if (fileInfo == null) {
            return SmartView.ERROR(I18n.message("error.file.not.exist", "文件不存在"));
        }

        // FileView receives the absolute server path stored in the record.
        return SmartView.FileView(fileInfo.getUri());
    }

    @SmartComment("预览文档")
    public SmartView previewFile(String id) {
        // docType must match one of these lowercase extensions exactly; a record typed "DOCX" is
        // streamed directly instead of being converted.
        List<String> officeTypes = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx");
        SysFileInfo fileInfo = fileManagerService.get(id);
        if (fileInfo == null) {
            return SmartView.ERROR(I18n.message("error.file.not.exist", "文件不存在"));
        }
        String suffix = fileInfo.getDocType();
        if (!officeTypes.contains(suffix)) {
            // Non-Office files are opened straight from the stored path; a record whose file is
            // missing on disk gets the same not-exist error as a missing record.
            FileInputStream inputStream;
            try {
                inputStream = new FileInputStream(fileInfo.getUri());

            } catch (FileNotFoundException e) {
                return SmartView.ERROR(I18n.message("error.file.not.exist", "文件不存在"));
            }
            return SmartView.FilePreview(inputStream, fileInfo.getDocType());
        }
        // The service returns the cached PDF path even when no conversion took place (for example,
        // with no OpenOffice connection), so a missing result surfaces here as
        // FileNotFoundException.
        File openOfficeFile = fileManagerService.previewByOpenOffice(fileInfo.getUri(), fileInfo.getDocType());
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(openOfficeFile);

        } catch (FileNotFoundException e) {
            return SmartView.ERROR(I18n.message("error.file.not.exist", "文件不存在"));
        }
        String fileName = openOfficeFile.getName();
        // The preview type comes from the converted file's extension, so "report.docx.pdf" gives
        // "pdf".
        return SmartView.FilePreview(inputStream, fileName.substring(fileName.lastIndexOf(".")+1));
    }

    @SmartComment("查看文件相关信息")
    public SmartView listFileInfo(String fileName, String fileType, long startTime, long endTime, Integer pageSize, Integer pageIndex) {
        QueryFilter queryFilter = new QueryFilter();
        // Both bounds are epoch milliseconds; a value of 0 means no bound, because the checks
        // below then skip that condition.
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);
        if (!ParameterUtils.isEmptyOrNull(fileName)) {
            // The "e." prefix matches the alias in the service's query "select e.* from
            // sys_file_info e".
            queryFilter.addStringFieldLikeCondition("e.name", fileName);
        }
        if (!ParameterUtils.isEmptyOrNull(fileType)) {
            queryFilter.addStringFieldLikeCondition("e.doc_type", fileType);
        }
        if (!ParameterUtils.isEmptyOrNull(startTime) && startTime != 0) {
            queryFilter.addDateFieldGreaterEqualCondition("e.last_update_time", startDate);
        }
        if (!ParameterUtils.isEmptyOrNull(endTime) && endTime != 0) {
            queryFilter.addDateFieldLessEqualCondition("e.last_update_time", endDate);
        }
        // Both paging values are required; if either is null, the error names both parameters.
        if (pageSize != null && pageIndex != null) {
            PagingBean page = fileManagerService.listFileInfo(queryFilter, pageSize, pageIndex);
            return pageView(page);
        } else {
            return SmartView.ERROR(I18n.message("error.parameter.empty", "分页参数{0}不能为空", "pageIndex,pageSize"));
        }
    }
}

/*
 * Stores uploaded files under a configured base folder and keeps one sys_file_info row per stored
 * path. It deletes rows together with their files and converts Office documents to cached PDFs
 * through an OpenOffice socket connection. saveList checks each file's extension against a
 * configured accept list and confirms the target path stays inside the base folder. It then writes
 * the bytes and creates or updates the row found by that path. previewByOpenOffice reuses a PDF in
 * the temp folder unless it is missing or older than the source; it connects lazily through a
 * static connection shared by all instances. listFileInfo builds SQL from a QueryFilter and runs
 * it through JdbcDao.
 */
package com.caltadex.web.server.file.service.impl;

import com.artofsolving.jodconverter.DefaultDocumentFormatRegistry;
import com.artofsolving.jodconverter.DocumentConverter;
import com.artofsolving.jodconverter.DocumentFamily;
import com.artofsolving.jodconverter.DocumentFormat;
import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.converter.OpenOfficeDocumentConverter;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.file.UploadResultBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.server.file.dao.SysFileInfoOrmDao;
import com.caltadex.web.server.file.entity.SysFileInfo;
import com.caltadex.web.server.file.service.FileManagerService;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;

public class FileManagerServiceImpl implements FileManagerService {
    private Logger logger = Logger.getLogger(FileManagerServiceImpl.class);
    private JdbcDao jdbcDao;
    private SysFileInfoOrmDao sysFileInfoOrmDao;
    /**
     * Static, so one OpenOffice connection is shared by every instance and request. It is created
     * on the first conversion and reconnected whenever it is found disconnected.
     */
    private static OpenOfficeConnection connection;

    public JdbcDao getJdbcDao() {
        return jdbcDao;
    }

    public void setJdbcDao(JdbcDao jdbcDao) {
        this.jdbcDao = jdbcDao;
    }

    public SysFileInfoOrmDao getSysFileInfoOrmDao() {
        return sysFileInfoOrmDao;
    }

    public void setSysFileInfoOrmDao(SysFileInfoOrmDao sysFileInfoOrmDao) {
        this.sysFileInfoOrmDao = sysFileInfoOrmDao;
    }

    @Override
    public List<UploadResultBean> saveList(List<MultipartFile> fileList, String folderName, boolean delWhenExist) {
        //上传文件地址
        String baseUploadPath = Constants.getString("smartweb.system.upload.location").replace("\\\\", File.separator);
        // Entries are compared exactly with the suffix, so "pdf, doc" in the config yields " doc",
        // which never matches "doc".
        List<String> fileSuffixAccepts = Arrays.asList(Constants.getString("smartweb.system.upload.accepts").split(","));
        // folderName is appended as given; with "" the path ends in a doubled separator, which
        // canonicalisation in isInsideFolder collapses.
        String uploadFolder = baseUploadPath + File.separator + folderName;
        File baseFolder = new File(baseUploadPath + File.separator);
        //返回信息
        List<UploadResultBean> uploadResultList = new ArrayList<>();
        //本地存储文件
        for (MultipartFile file : fileList) {
            if (file == null) {
                continue;
            }
            String originalFileName = file.getOriginalFilename();
            // Blank names are skipped without any result entry, so the returned list can be
            // shorter than the input list.
            if (originalFileName.trim().isEmpty()) {
                logger.warn("File has no valid fileName, ignore this file");
                continue;
            }
            UploadResultBean fileUploadResult = new UploadResultBean();
            fileUploadResult.setOriginalFileName(originalFileName);

            // 判断文件类型是否允许
            String suffix = originalFileName.substring(file.getOriginalFilename().lastIndexOf(".") + 1);
            // With no dot in the name, lastIndexOf gives -1 and the suffix is the whole name:
            // "README" gives "README", which must then appear in the accept list.
            if (!fileSuffixAccepts.contains(suffix)) {
                fileUploadResult.setUploadStatus(Constants.ERROR);
                fileUploadResult.setErrorMessage(I18n.message("error.file.type.not.accepts","文件类型:" + file.getOriginalFilename() + "不允许上传."));
                uploadResultList.add(fileUploadResult);
                continue;
            }
            String absoluteFilePath = uploadFolder + File.separator + originalFileName;
            File localFile = new File(absoluteFilePath);
            // Both paths are canonicalised first, so a name or folderName with ".." that points
            // outside the base folder is rejected with the generic save error.
            if (!isInsideFolder(baseFolder, localFile)) {
                fileUploadResult.setUploadStatus(Constants.ERROR);
                fileUploadResult.setErrorMessage(I18n.message("error.file.save", "保存文件失败."));
                uploadResultList.add(fileUploadResult);
                continue;
            }
            // 创建文件路径
            if (!localFile.getParentFile().exists()) {
                // mkdirs also creates any missing sub-folder taken from folderName; failure is
                // recorded per file and the loop moves on.
                if (!localFile.getParentFile().mkdirs()) {
                    fileUploadResult.setUploadStatus(Constants.ERROR);
                    fileUploadResult.setErrorMessage(I18n.message("error.file.folder.mkdirs", "文件路径创建失败."));
                    uploadResultList.add(fileUploadResult);
                    continue;
                }
            }
            // 判断是否存在同名文件
            if (localFile.exists()) {
                // When delWhenExist is true, an existing file falls through to the write below and
                // is overwritten.
                if (!delWhenExist) {
                    fileUploadResult.setUploadStatus(Constants.ERROR);
                    fileUploadResult.setErrorMessage(I18n.message("error.file.already.exists", "文件已存在."));
                    uploadResultList.add(fileUploadResult);
                    continue;
                }
            }
            try {
                if (!localFile.exists()) {
                    // The result of createNewFile is not checked; the copy below writes the
                    // content either way.
                    localFile.createNewFile();
                }
                FileCopyUtils.copy(file.getBytes(), localFile);
            } catch (IOException e) {
                e.printStackTrace();
                fileUploadResult.setUploadStatus(Constants.ERROR);
                fileUploadResult.setErrorMessage(I18n.message("error.file.save", "保存文件失败."));
                uploadResultList.add(fileUploadResult);
                continue;
            }

            // The lookup by absolute path means a re-upload of the same name into the same folder
            // updates the existing row instead of adding one; name, docType and uri keep their
            // first-saved values.
            List<SysFileInfo> sysFileInfoList = sysFileInfoOrmDao.findByUri(absoluteFilePath);
            SysFileInfo sysFileInfo;
            if (sysFileInfoList.size() > 0) {
                sysFileInfo = sysFileInfoList.get(0);
            } else {
                sysFileInfo = new SysFileInfo();
                sysFileInfo.setId(ParameterUtils.getUUID());
                sysFileInfo.setName(originalFileName);
                sysFileInfo.setDocType(suffix);
                sysFileInfo.setUri(absoluteFilePath);
            }
            sysFileInfo.setLastUpdateTime(new Date(localFile.lastModified()));
            sysFileInfo.setByteSize(file.getSize());
            sysFileInfoOrmDao.save(sysFileInfo);
            fileUploadResult.setUploadStatus(Constants.SUCCESS);
            fileUploadResult.setFileId(sysFileInfo.getId());
            uploadResultList.add(fileUploadResult);
        }

        return uploadResultList;
    }

    /**
     * Path.startsWith compares whole name elements, so base "/data/up" does not contain
     * "/data/upload/a". Equality is excluded so the target cannot be the base itself, and an
     * IOException during canonicalisation counts as outside.
     */
    private boolean isInsideFolder(File base, File target) {
        try {
            Path basePath = base.getCanonicalFile().toPath();
            Path targetPath = target.getCanonicalFile().toPath();
            return targetPath.startsWith(basePath) && !targetPath.equals(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String delete(List<String> idList) {
        try {
            // Rows are deleted before the files, so if the database delete throws, no file on disk
            // is touched; the exception becomes a localised message instead of Constants.SUCCESS.
            List<SysFileInfo> list = sysFileInfoOrmDao.findAll(idList);
            sysFileInfoOrmDao.delete(list);
            for (SysFileInfo info:list){
                File file = new File(info.getUri());
                if (file.exists()){
                    file.delete();
                }
            }
        } catch (Exception e) {
            logger.warn("删除文件失败:" + e.getMessage(), e);
            return I18n.message("error.file.delete.failed","删除文件失败:{0}",e.getMessage());
        }
        return Constants.SUCCESS;
    }

    @Override
    public SysFileInfo get(String id) {
        // The control treats a null result as a missing record.
        return sysFileInfoOrmDao.findOne(id);
    }

    @Override
    public File previewByOpenOffice(String uri, String documentType) {
        String tmpFileLocation = Constants.getString("smartweb.system.upload.tmp");
        File officeFile = new File(uri);
        String targetType = "pdf";
        String baseUploadPath = Constants.getString("smartweb.system.upload.location").replace("\\\\", File.separator);
        // The cache path mirrors the source below the temp folder: with base "/up", uri
        // "/up/a/r.docx" and temp "/tmp", the result is "/tmp/a/r.docx.pdf". replace removes every
        // occurrence of the base text in uri.
        File openOfficeFile = new File(tmpFileLocation + "/" + uri.replace(baseUploadPath, "") + "." + targetType);
        // Conversion runs only when no cached PDF exists or it is older than the source; otherwise
        // the cached file is returned as is.
        if (!openOfficeFile.exists() || openOfficeFile.lastModified()<officeFile.lastModified()){
            // If no connection can be made, the path is still returned, whether the cached file is
            // stale or missing, and the caller handles the missing case.
            if (connectToOpenOffice()) {
                // jodconverter 2.2.1 只认识doc/xls/ppt,补上docx/xlsx/pptx
                DefaultDocumentFormatRegistry formats = new DefaultDocumentFormatRegistry();
                formats.addDocumentFormat(new DocumentFormat("Microsoft Word 2007 XML", DocumentFamily.TEXT, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"));
                formats.addDocumentFormat(new DocumentFormat("Microsoft Excel 2007 XML", DocumentFamily.SPREADSHEET, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"));
                formats.addDocumentFormat(new DocumentFormat("Microsoft PowerPoint 2007 XML", DocumentFamily.PRESENTATION, "application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"));
                // A new converter is built for each conversion but uses the shared static
                // connection.
                DocumentConverter converter = new OpenOfficeDocumentConverter(connection, formats);
                // Creates the mirrored sub-folders under the temp location before writing.
                openOfficeFile.getParentFile().mkdirs();
                converter.convert(officeFile,openOfficeFile);
            }
        }
        return openOfficeFile;
    }

    private boolean connectToOpenOffice(){
        if (connection == null){
            // The port comes from configuration with "8100" as the default; a non-numeric value
            // throws NumberFormatException.
            Integer port = Integer.valueOf(Constants.getString("report.openoffice.port","8100"));
            connection = new SocketOpenOfficeConnection(port);
        }
        // Only ConnectException is caught; it is logged and reported as false, so the caller skips
        // the conversion.
        if (!connection.isConnected()){
            try{
                connection.connect();
            }catch (ConnectException e){
                e.printStackTrace();
                logger.error("获取openOffice连接失败");
                return false;
            }
        }
        return true;
    }

    @Override
    public PagingBean listFileInfo(QueryFilter queryFilter, Integer pageSize, Integer pageIndex){
        // Returns null when either paging value is missing; the control checks both before
        // calling.
        if (pageSize != null && pageIndex != null){
            PagingBean bean = null;
            StringBuffer sql = new StringBuffer("");
            sql.append("select e.* from sys_file_info e ");
            // The WHERE clause and its bound values both come from the filter, so the column names
            // in it must use the alias "e".
            sql.append(queryFilter.getWhereSql());
            bean = jdbcDao.queryForPaging(sql.toString(),queryFilter.getConditionValues(), pageSize, pageIndex);
            return bean;
        }
        return null;
    }
}

/*
 * Gives web access to stored files through the system FileClient. Preview, download and info look
 * up a file by id, and each returns an error view when the client returns null. Upload first
 * writes each multipart part to a local file under its bare name and then hands the whole list to
 * the client in one call. This class does not extend BasicControl, so it builds every SmartView
 * directly.
 */
package com.caltadex.web.system.utility.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.file.FileClient;
import com.caltadex.web.core.file.FileInfo;
import com.caltadex.web.core.file.FileResult;
import com.caltadex.web.core.file.UploadResultBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * 文件管理控制层
 *
 */
@SmartComment("文件操作")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class FileManagerControl {
	
	/**
	 * @param fileId 文件的ID
	 * @return 文件预览流
	 */
	@SmartComment("预览文件")
	public SmartView previewFile(String fileId){
		
		FileResult fileResult=FileClient.getSysClient().preview(fileId);
		
		if(fileResult!=null){
			ByteArrayOutputStream out = fileResult.getOutputStream();
			// Copies the buffered bytes into an input stream, because FilePreview takes a stream
			// to read from.
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			
			String fileName=fileResult.getFileName();
			// The type comes from the text after the last dot. For example, "report.final.pdf"
			// gives "pdf". A name without a dot makes lastIndexOf return -1, so the whole name is
			// used.
			return SmartView.FilePreview(in,
					fileName.substring(fileName.lastIndexOf(".")+1));
		}else{
			
			return SmartView.ERROR(I18n.message("error.file.download.failed","文件下载失败"));
		}
	}
	
	@SmartComment("通用文件上传接口")
	public SmartView upload(HttpServletRequest request, String folderName, boolean delWhenExist){

		// The resolver is built from the request's servlet context only to test whether the
		// request is multipart.
		CommonsMultipartResolver multipartResolver=new CommonsMultipartResolver(
			   request.getSession().getServletContext());

		List<File> fileList=new ArrayList<File>();
		// A non-multipart request leaves fileList empty, and that empty list is still passed to
		// the client's upload.
		if(multipartResolver.isMultipart(request)){

		   		MultipartHttpServletRequest multiRequest=(MultipartHttpServletRequest)request;
		   		Iterator<String> iter=multiRequest.getFileNames();
		   		while(iter.hasNext()){
		   			MultipartFile multipartFile=multiRequest.getFile(iter.next());
		   			// Parts with an empty original file name are skipped.
		   			if(multipartFile!=null && !multipartFile.getOriginalFilename().isEmpty()){

		   				// keep only the bare file name so client-supplied paths cannot escape the working directory
		   				File file=new File(new File(multipartFile.getOriginalFilename()).getName());
		   				try{
		   					// A part that fails to transfer is printed and skipped. The remaining
		   					// parts are still processed and uploaded.
		   					multipartFile.transferTo(file);
		   				}catch(IOException e){

		   					e.printStackTrace();

		   					continue;
		   				}
		   				fileList.add(file);
		   			}
		   		}
		   }

		// A null result from the client becomes an error. Otherwise the list of per-file results
		// is returned.
		List<UploadResultBean> uploadResult= FileClient.getSysClient().upload(fileList, folderName,delWhenExist);
		if(uploadResult==null){
			return SmartView.ERROR(I18n.message("error.upload.file","上传文件失败"));
		}else{
			return SmartView.SUCCESS(uploadResult);
		}
	}
	
	/**
	 * @param fileId 文件ID
	 * @return 返回文件信息
	 */
	@SmartComment("获取文件详情")
	public SmartView fileInfo(String fileId){
		
		FileInfo fileInfo = FileClient.getSysClient().fileInfo(fileId);
		
		if(fileInfo!=null){
			
			return SmartView.SUCCESS(fileInfo);
		}else{
			
			return SmartView.ERROR(I18n.message("error.file.getInfo.failed","获取文件信息失败"));
		}
	}
	
	/**
	 * @param fileId
	 * @return 文件下载流
	 */
	@SmartComment("下载文件")
	public SmartView download(String fileId){
		
		FileResult fileResult=FileClient.getSysClient().download(fileId);
		
		if(fileResult!=null){
			
			// Unlike preview, the client's output stream is passed to FileView directly together
			// with the stored file name.
			return  SmartView.FileView(fileResult.getOutputStream(), fileResult.getFileName());
		}else{
			
			return SmartView.ERROR(I18n.message("error.file.download.failed","文件下载失败"));
		}
	}
}

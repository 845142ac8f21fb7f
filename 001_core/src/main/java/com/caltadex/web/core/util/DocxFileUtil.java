/*
 * Fills .docx templates. extractDocxElTags collects the expression tags in body and table-cell
 * paragraphs. generateDocWithTags opens the template, hands each group of paragraphs to
 * processParagraphs to swap tags for text or draw an image, then writes the result to a new file.
 * main runs this path end to end, making an image tag for names with IMAGE_TAG_PREFIX and a text
 * tag for all others. Each public method reverts the template package when done, so the template
 * file is not saved.
 */
package com.caltadex.web.core.util;

import com.caltadex.web.core.Constants;
import com.caltadex.web.core.office.DocExpressionTag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class DocxFileUtil {
	
	static String IMAGE_TAG_PREFIX = DocExpressionTag.IMAGE_TAG_PREFIX;
	
	public static void main(String[] argv) {
			List<String> elTagList = extractDocxElTags("D:/2.docx");
			System.out.println("全部参数列表:"+elTagList);
			List<DocExpressionTag> docElTagList = new ArrayList<DocExpressionTag>();
			for(String elTagName : elTagList) {
				if(elTagName.startsWith(IMAGE_TAG_PREFIX)) {
					docElTagList.add(new DocExpressionTag("D:/1.png", elTagName, 100, 50));
				}else {
					docElTagList.add(new DocExpressionTag(elTagName, "测试文字For"+elTagName));
				}
			}
			generateDocWithTags("D:/2.docx", docElTagList, "D:/11.docx");
			System.out.println("含有标签的docx文件实例创建OK");
	}
	
	/**
	 * 提取Docx文档中的EL表达式列表
	 * @param template
	 * @return
	 */
	public static List<String> extractDocxElTags(String template){
		// Tags are gathered in document order and duplicates are kept; on an IOException the tags
		// found so far are returned.
		List<String> elTagNameList = new ArrayList<String>();
		OPCPackage pack = null;
		try{
			pack = POIXMLDocument.openPackage(template);
			CustomXWPFDocument doc = new CustomXWPFDocument(pack);
			// 获取word里的所有p
			for (XWPFParagraph p : doc.getParagraphs()) {
				String buffer = p.getText();
				elTagNameList.addAll(ParameterUtils.extractElExpressions(buffer));
			}
			
			Iterator<XWPFTable> it = doc.getTablesIterator();
			while (it.hasNext()) {
				XWPFTable table = it.next();
				List<XWPFTableRow> rows = table.getRows();
				for (XWPFTableRow row : rows) {
					List<XWPFTableCell> cells = row.getTableCells();
					for (XWPFTableCell cell : cells) {
						List<XWPFParagraph> paragraphListTable = cell
								.getParagraphs();
						for (XWPFParagraph p : paragraphListTable) {
							String buffer = p.getText();
							elTagNameList.addAll(ParameterUtils.extractElExpressions(buffer));
						}
					}
				}
			}
			
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if (pack != null) {
				// revert closes the package without saving, so the template stays unchanged.
				pack.revert();
			}
		}
		return elTagNameList;
	}
	
	/**
	 * 根据已有的docx文档模板和参数对生成新的docx文档
	 * @param template
	 * @param docElTagList
	 * @param descDocFileName
	 * @return
	 */
	public static String generateDocWithTags(String template,List<DocExpressionTag> docElTagList,String descDocFileName){
		// Returns null for a name not ending in ".docx", the exception message on a failure, and
		// Constants.SUCCESS once the new file is written.
		if(!template.endsWith(".docx")){
			return null;
		}
		CustomXWPFDocument doc = null;
		OPCPackage pack = null;
		try{
			pack = POIXMLDocument.openPackage(template);
			doc = new CustomXWPFDocument(pack);
			// With no tags, the template is written out unchanged under the new name.
			if(!docElTagList.isEmpty()){
			        //表达式替换文字
					processParagraphs(doc.getParagraphs(), docElTagList, doc);
					
					//表格替换文字
					Iterator<XWPFTable> it = doc.getTablesIterator();
					while (it.hasNext()) {
						XWPFTable table = it.next();
						List<XWPFTableRow> rows = table.getRows();
						for (XWPFTableRow row : rows) {
							List<XWPFTableCell> cells = row.getTableCells();
							for (XWPFTableCell cell : cells) {
								List<XWPFParagraph> paragraphListTable = cell
										.getParagraphs();
								processParagraphs(paragraphListTable, docElTagList, doc);
							}
						}
					}
			}
		}catch(Exception e){
			e.printStackTrace();
			if (pack != null) {
				pack.revert();
			}
			return e.getMessage();
		}
		if (doc != null) {
			try {
				FileOutputStream fos = new FileOutputStream(descDocFileName);
				doc.write(fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				return e.getMessage();
			} finally {
				// The package stays open until the copy is written, then is reverted so the
				// template keeps its content.
				pack.revert();
			}
		}
		return Constants.SUCCESS;
	}
	
	public static void processParagraphs(List<XWPFParagraph> paragraphList,List<DocExpressionTag> tagElementList,CustomXWPFDocument doc){
    	if(!paragraphList.isEmpty()){
	    	File pic= null;
	    	FileInputStream is=null;
	    	for(XWPFParagraph paragraph : paragraphList){
	    		List<XWPFRun> runs = paragraph.getRuns();
	    		DocExpressionTag imgDocElTag = null;
	    		String buffer = "";//将每段的拼接起来处理，防止一个参数在多个Run里
	        	boolean isSetText = false;
				// Only the first text of each run is read. Every tag is checked after each run is
				// appended, so a tag split as "${na" + "me}" is found once the second run
				// completes it.
				for (int i =0;i< runs.size();i++) {
					String text = runs.get(i).getText(0);// 获取在段落中的run
					if(text!=null){
						buffer += text;
						for(DocExpressionTag docElTag:tagElementList){
							if(buffer.indexOf(docElTag.getTagName()) != -1){
								isSetText = true;
								//如果是图片，只画一个图片
								if(!docElTag.isImage()){
									buffer = buffer.replace(docElTag.getTagName(), docElTag.getDescription());
								}else{
									// An image tag's name is also replaced in the text; when
									// several image tags match, only the last one is drawn.
									buffer = buffer.replace(docElTag.getTagName(), docElTag.getDescription());
									imgDocElTag = docElTag;
								}
							} 
						}
					}
				}
				
				if(isSetText){//将每段的拼接起来处理，防止一个参数在多个Run里
					// When any tag was replaced, runs are removed from the last down to index 1 so
					// the indices stay valid. The first run then gets the whole text, so the
					// paragraph takes on that run's formatting.
					for (int i = (runs.size() - 1); i > 0; i--) {
						paragraph.removeRun(i);
					}
					runs.get(0).setText(buffer, 0);
				}
				//写入图片
				if(imgDocElTag!=null){
					// The picture type comes from the text after the last dot of the image file
					// name.
					int picType = getPictureType(imgDocElTag.getImageFileName().substring(imgDocElTag.getImageFileName().lastIndexOf(".")+1));
					pic = new File(imgDocElTag.getImageFileName());
					try {
						is = new FileInputStream(pic);
						doc.addPictureData(is, picType);
						doc.createPicture(0, imgDocElTag.getWidth(), imgDocElTag.getHeight(), paragraph);
					} catch (Exception e) {
						e.printStackTrace();
						// The IllegalStateException reaches generateDocWithTags, whose catch
						// returns its message.
						throw new IllegalStateException(e.getMessage(), e);
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
	    	} 
		}
    }
	/**
	 * Case-insensitive, so "JPG" and "jpeg" both give JPEG; any other extension, or null, falls
	 * back to PICT.
	 */
	private static int getPictureType(String picType){
		int res = Document.PICTURE_TYPE_PICT;
		if (picType != null) {
			if (picType.equalsIgnoreCase("png")) {
				res = Document.PICTURE_TYPE_PNG;
			} else if (picType.equalsIgnoreCase("dib")) {
				res = Document.PICTURE_TYPE_DIB;
			} else if (picType.equalsIgnoreCase("emf")) {
				res = Document.PICTURE_TYPE_EMF;
			} else if (picType.equalsIgnoreCase("jpg") || picType.equalsIgnoreCase("jpeg")) {
				res = Document.PICTURE_TYPE_JPEG;
			} else if (picType.equalsIgnoreCase("wmf")) {
				res = Document.PICTURE_TYPE_WMF;
			}
		}
		return res;
	}
	
	/**
	 * Returns null when reading fails; the stream is closed only when isClose is true.
	 */
	public static byte[] inputStream2ByteArray(InputStream in,boolean isClose){
		  byte[] byteArray = null;
		  try {
	    	ByteArrayOutputStream out = new ByteArrayOutputStream();
	    	byte[] buf = new byte[4096];
	    	// Reads until the end of the stream so the whole content is returned.
	    	int n;
	    	while ((n = in.read(buf)) != -1) {
	    		out.write(buf, 0, n);
	    	}
	    	byteArray = out.toByteArray();
		 } catch (IOException e) {
			e.printStackTrace();
		 } finally {
				if (isClose)
					try {
						in.close();
					} catch (Exception e1) {
						System.out.println("关闭流失败");
					}
			}
		  return byteArray;
	}
	
}

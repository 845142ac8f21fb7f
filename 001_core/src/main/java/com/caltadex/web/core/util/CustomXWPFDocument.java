package com.caltadex.web.core.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;

/**
 * 可在段落中插入图片的 XWPFDocument
 */
public class CustomXWPFDocument extends XWPFDocument {

	/** 最近一次 addPictureData 返回的关系id */
	private String lastPictureId;

	public CustomXWPFDocument(OPCPackage pkg) throws IOException {
		super(pkg);
	}

	@Override
	public String addPictureData(InputStream is, int format) throws InvalidFormatException {
		// The id is recorded so createPicture can find this picture, so picture data must be added
		// before each createPicture call.
		lastPictureId = super.addPictureData(is, format);
		return lastPictureId;
	}

	/**
	 * 在段落末尾插入最近一次加入的图片(宽高为像素); id 为调用方的图片序号, 图片本身取最近加入的那张
	 */
	public void createPicture(int id, int width, int height, XWPFParagraph paragraph) throws InvalidFormatException, IOException {
		XWPFPictureData pic = (XWPFPictureData) getRelationById(lastPictureId);
		// Pixels are converted to EMU at 9525 per pixel; for example, 20 pixels give 190500 EMU.
		paragraph.createRun().addPicture(new ByteArrayInputStream(pic.getData()), pic.getPictureType(),
				pic.getFileName(), Units.pixelToEMU(width), Units.pixelToEMU(height));
	}
}

package com.caltadex.web.core.office;

/**
 * docx 模板中的一个 ${name} 标签及替换它的文字或图片
 */
public class DocExpressionTag {

	/**
	 * 以此开头的标签名表示图片
	 */
	public static String IMAGE_TAG_PREFIX = "image_";

	private String tagName;

	private String description = "";

	private String imageFileName;

	private int width;

	private int height;

	/**
	 * Text tags leave width and height at 0 and imageFileName null.
	 */
	public DocExpressionTag(String tagName, String description) {
		this.tagName = tagName;
		this.description = description;
	}

	public DocExpressionTag(String imageFileName, String tagName, int width, int height) {
		this.imageFileName = imageFileName;
		this.tagName = tagName;
		this.width = width;
		this.height = height;
	}

	/**
	 * 文档中出现的完整形式 ${name}
	 */
	public String getTagName() {
		return "${" + tagName + "}";
	}

	public String getDescription() {
		return description;
	}

	/**
	 * This depends on which constructor was used, not on the name prefix: only the image
	 * constructor sets imageFileName.
	 */
	public boolean isImage() {
		return imageFileName != null;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

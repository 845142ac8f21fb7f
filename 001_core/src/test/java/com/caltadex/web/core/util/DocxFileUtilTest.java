/*
 * Builds a small .docx template with POI that holds one text tag and one image tag in separate
 * paragraphs. It then checks that DocxFileUtil lists the tags in document order and fills them
 * into a new file, with text replaced inline and the picture embedded.
 */
package com.caltadex.web.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.caltadex.web.core.Constants;
import com.caltadex.web.core.office.DocExpressionTag;

public class DocxFileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fillsTextAndImagePlaceholders() throws Exception {
		File template = tmp.newFile("t.docx"), png = tmp.newFile("p.png"), out = new File(tmp.getRoot(), "o.docx");
		// A blank 4x4 PNG is enough, since only the presence of the picture in the output is
		// checked.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		try (XWPFDocument doc = new XWPFDocument(); FileOutputStream os = new FileOutputStream(template)) {
			doc.createParagraph().createRun().setText("Hello ${name}!");
			doc.createParagraph().createRun().setText("${image_logo}");
			doc.write(os);
		}
		// Tags come back without the ${ } wrapper, in the order their paragraphs appear.
		assertEquals(Arrays.asList("name", "image_logo"), DocxFileUtil.extractDocxElTags(template.getPath()));
		// The two-argument DocExpressionTag is a plain text value; the four-argument form carries
		// a picture path, the tag and two numeric values.
		assertEquals(Constants.SUCCESS, DocxFileUtil.generateDocWithTags(template.getPath(), Arrays.asList(
				new DocExpressionTag("name", "World"), new DocExpressionTag(png.getPath(), "image_logo", 20, 10)), out.getPath()));
		try (XWPFDocument doc = new XWPFDocument(new FileInputStream(out))) {
			assertEquals("Hello World!", doc.getParagraphs().get(0).getText());
			// The picture is expected in the second run of the second paragraph, not in the first
			// run.
			assertEquals(1, doc.getParagraphs().get(1).getRuns().get(1).getEmbeddedPictures().size());
		}
		// a missing picture is reported, not left out in silence
		assertNotEquals(Constants.SUCCESS, DocxFileUtil.generateDocWithTags(template.getPath(), Arrays.asList(
				new DocExpressionTag(new File(tmp.getRoot(), "none.png").getPath(), "image_logo", 20, 10)), out.getPath()));
	}
}

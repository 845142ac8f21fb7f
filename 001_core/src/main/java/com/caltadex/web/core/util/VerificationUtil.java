package com.caltadex.web.core.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

/**
 * 图片验证码
 */
public class VerificationUtil {

	/** 去掉了易混淆的 0/O、1/I */
	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	private static final Random RANDOM = new SecureRandom();

	public static String getRandCode(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Each character is one of 32 symbols; a length of 0 or less gives an empty string.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 把验证码画在带干扰线的图片上
	 */
	public static BufferedImage getImage(int width, int height, String code) {
		// Width and height must be positive, or image creation throws.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		for (int i = 0; i < 12; i++) {
			g.setColor(new Color(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256)));
			g.drawLine(RANDOM.nextInt(width), RANDOM.nextInt(height), RANDOM.nextInt(width), RANDOM.nextInt(height));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 3 / 4));
		// The width is split into length+1 slots, one character per slot. For example, width 100
		// and 4 characters give step 20 and x = 10, 30, 50, 70.
		int step = width / (code.length() + 1);
		for (int i = 0; i < code.length(); i++) {
			// Channels below 150 keep the text darker than the white background.
			g.setColor(new Color(RANDOM.nextInt(150), RANDOM.nextInt(150), RANDOM.nextInt(150)));
			g.drawString(String.valueOf(code.charAt(i)), step * i + step / 2, height * 4 / 5);
		}
		g.dispose();
		return image;
	}
}

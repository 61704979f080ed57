package ru.galtavan.mobapp.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

/** The image captcha: the code's digits drawn from a 5×7 pixel font with a jitter and noise, as base64 PNG. */
final class Captcha {

	/** Rows of each digit 0-9, 5 bits a row (most significant bit = left). */
	private static final int[][] FONT = {
			{ 14, 17, 19, 21, 25, 17, 14 }, { 4, 12, 4, 4, 4, 4, 14 }, { 14, 17, 1, 2, 4, 8, 31 }, { 31, 2, 4, 2, 1, 17, 14 },
			{ 2, 6, 10, 18, 31, 2, 2 }, { 31, 16, 30, 1, 1, 17, 14 }, { 6, 8, 16, 30, 17, 17, 14 }, { 31, 1, 2, 4, 8, 8, 8 },
			{ 14, 17, 17, 14, 17, 17, 14 }, { 14, 17, 17, 15, 1, 2, 12 } };

	private Captcha() {
	}

	static String png(String code, Random random) {
		int scale = 4, w = code.length() * 7 * scale + 2 * scale, h = 11 * scale;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, random.nextInt(8) == 0 ? 0xB0B0B0 : 0xF4F4F4);
		for (int i = 0; i < code.length(); i++) {
			int[] glyph = FONT[code.charAt(i) - '0'];
			int left = scale + i * 7 * scale + random.nextInt(scale), top = scale + random.nextInt(3 * scale);
			for (int row = 0; row < 7; row++) {
				for (int col = 0; col < 5; col++) {
					if ((glyph[row] >> (4 - col) & 1) == 0) continue;
					for (int dy = 0; dy < scale; dy++) for (int dx = 0; dx < scale; dx++) img.setRGB(left + col * scale + dx, Math.min(h - 1, top + row * scale + dy), 0x203060);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}

package com.sysavio.content.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Scales an image down to fit a box, keeping its proportions, and writes it as PNG.
 */
public class ThumbnailGenerator {

	private final int maxWidth;
	private final int maxHeight;

	public ThumbnailGenerator(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	/**
	 * An image already inside the box is written at its own size.
	 * @throws ThumbnailGenerationException when the input is no readable image
	 */
	public void generateThumbnail(InputStream in, OutputStream out) throws ThumbnailGenerationException, IOException {
		BufferedImage source = ImageIO.read(in);
		if (source == null) {
			throw new ThumbnailGenerationException("The data is not an image that can be read.");
		}
		double scale = Math.min(1.0, Math.min((double) maxWidth / source.getWidth(), (double) maxHeight / source.getHeight()));
		int width = Math.max(1, (int) (scale * source.getWidth()));
		int height = Math.max(1, (int) (scale * source.getHeight()));
		BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = thumbnail.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(source, 0, 0, width, height, null);
		} finally {
			g.dispose();
		}
		ImageIO.write(thumbnail, "png", out);
	}
}

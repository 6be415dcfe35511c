package com.sysavio.content.image;

/**
 * Gives the thumbnail generators, all of the large landscape thumbnail size (200 x 150) that the
 * title thumbnails use.
 */
public class ThumbnailGeneratorFactory {

	private static final int THUMBNAIL_WIDTH = 200;
	private static final int THUMBNAIL_HEIGHT = 150;

	private static final ThumbnailGeneratorFactory INSTANCE = new ThumbnailGeneratorFactory();

	private ThumbnailGeneratorFactory() {
	}

	public static ThumbnailGeneratorFactory getInstance() {
		return INSTANCE;
	}

	public ThumbnailGenerator createThumbnailGenerator() {
		return new ThumbnailGenerator(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
	}
}

package com.sysavio.content.image;

/**
 * A resized image read back from the content server, with the time it was last modified.
 */
public class ResizeImageResult {

	private final String lastModifiedTime;
	private final byte[] imageContent;

	public ResizeImageResult(String lastModifiedTime, byte[] imageContent) {
		this.lastModifiedTime = lastModifiedTime;
		this.imageContent = imageContent;
	}

	public String getLastModifiedTime() {
		return lastModifiedTime;
	}

	public byte[] getImageContent() {
		return imageContent;
	}
}

/*
 * Holds four values that are set once in the constructor and only read through getters, so an
 * instance never changes after it is built. It is Serializable with serialVersionUID 1.
 */
package com.sysavio.content.image;

import java.io.Serializable;

/**
 * What is known of a stored image: its size, file format and checksum.
 */
public class ImageProperties implements Serializable {

	private static final long serialVersionUID = 1L;

	private int width;
	private int height;
	private String imageFileFormat;
	private String checkSum;

	public ImageProperties(int width, int height, String imageFileFormat, String checkSum) {
		this.width = width;
		this.height = height;
		this.imageFileFormat = imageFileFormat;
		this.checkSum = checkSum;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getImageFileFormat() {
		return imageFileFormat;
	}

	public String getCheckSum() {
		return checkSum;
	}

	@Override
	public String toString() {
		return width + "x" + height + " " + imageFileFormat + " " + checkSum;
	}
}

package com.ericsson.cms.content.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.log4j.Logger;

import com.sysavio.content.image.ImageProperties;

/**
 * Reads and writes the files of the content server. The content server's files live in a folder
 * of this machine, named by the setting content.server.root of
 * ${com.sysavio.cms.product.dir}/conf/contentserver/contentserver.properties (a relative folder
 * lies in the product folder); a content path is taken under that folder unless it already lies there. content.server.url is the server's
 * HTTP address, used by the HTTP client.
 */
public final class ContentServerUtil {

	private static final Logger logger = Logger.getLogger(ContentServerUtil.class);

	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	private static final String SETTINGS_FILE = "conf/contentserver/contentserver.properties";
	private static final String ROOT_KEY = "content.server.root";
	private static final String URL_KEY = "content.server.url";

	private ContentServerUtil() {
	}

	private static Properties getSettings() {
		Properties properties = new Properties();
		String productDir = System.getProperty(PRODUCT_DIR);
		if (productDir == null) {
			return properties;
		}
		File file = new File(productDir, SETTINGS_FILE);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				logger.warn("Cannot read content server settings " + file, e);
			}
		}
		return properties;
	}

	/** The HTTP address of the content server. */
	public static String getContentServerURL() {
		String url = getSettings().getProperty(URL_KEY);
		if (url == null || url.trim().isEmpty()) {
			throw new IllegalStateException("Setting " + URL_KEY + " missing in " + SETTINGS_FILE);
		}
		url = url.trim();
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/** The local file of a content server path. */
	public static Path toLocalPath(String contentPath) {
		String root = getSettings().getProperty(ROOT_KEY);
		Path path = Paths.get(contentPath).normalize();
		if (root == null || root.trim().isEmpty()) {
			return path;
		}
		Path rootPath = Paths.get(root.trim());
		String productDir = System.getProperty(PRODUCT_DIR);
		if (!rootPath.isAbsolute() && productDir != null) {
			rootPath = Paths.get(productDir).resolve(rootPath);
		}
		rootPath = rootPath.toAbsolutePath().normalize();
		if (path.isAbsolute() && path.startsWith(rootPath)) {
			return path;
		}
		Path resolved = rootPath.resolve(path.isAbsolute() ? path.getRoot().relativize(path) : path).normalize();
		if (!resolved.startsWith(rootPath)) {
			throw new IllegalArgumentException("Path outside the content server folder: " + contentPath);
		}
		return resolved;
	}

	public static boolean isDirectory(String contentPath) {
		return Files.isDirectory(toLocalPath(contentPath));
	}

	/** The content of a text file (UTF-8), or null when there is no such file. */
	public static String getFileContent(String contentPath) {
		Path path = toLocalPath(contentPath);
		if (!Files.isRegularFile(path)) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the text (UTF-8) to the file, creating its folder. */
	public static void writeToContentServer(String contentPath, String content) throws IOException {
		Path path = toLocalPath(contentPath);
		if (path.getParent() != null) {
			Files.createDirectories(path.getParent());
		}
		Files.write(path, (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] getImageContent(String contentPath) throws IOException {
		return Files.readAllBytes(toLocalPath(contentPath));
	}

	/** The size of the file in bytes. */
	public static String fileSize(String contentPath) {
		try {
			return String.valueOf(Files.size(toLocalPath(contentPath)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The paths of the files in a folder, each as the folder's path and the file name. */
	public static List<String> listSubFilePaths(String folderPath) {
		List<String> paths = new ArrayList<String>();
		String prefix = folderPath.endsWith("/") ? folderPath : folderPath + "/";
		try (Stream<Path> files = Files.list(toLocalPath(folderPath))) {
			files.filter(Files::isRegularFile).forEach(f -> paths.add(prefix + f.getFileName().toString()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return paths;
	}

	public static void createFolder(String folderPath) throws IOException {
		Files.createDirectories(toLocalPath(folderPath));
	}

	/** Copies a file, or the document at an http(s) address, to the destination file. */
	public static void copyFile(String source, String destination) throws IOException {
		Path target = toLocalPath(destination);
		if (target.getParent() != null) {
			Files.createDirectories(target.getParent());
		}
		if (source.startsWith("http://") || source.startsWith("https://")) {
			try (InputStream in = new URL(source).openStream()) {
				Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
			}
		} else {
			Files.copy(toLocalPath(source), target, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The size, format and MD5 checksum of an image, or null when it cannot be read as one. */
	public static ImageProperties getImagePropeties(String contentPath) {
		Path path = toLocalPath(contentPath);
		if (!Files.isRegularFile(path)) {
			return null;
		}
		try (ImageInputStream in = ImageIO.createImageInputStream(path.toFile())) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (in == null || !readers.hasNext()) {
				return null;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				return new ImageProperties(reader.getWidth(0), reader.getHeight(0),
						reader.getFormatName().toLowerCase(), md5(Files.readAllBytes(path)));
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			logger.warn("Cannot read image " + path, e);
			return null;
		}
	}

	/**
	 * Writes the source image scaled to width x height to the destination, in the format of the
	 * destination's extension (else the source's); answers the destination's modified time (ms).
	 */
	public static String resizeImage(String source, String destination, String width, String height)
			throws IOException {
		Path src = toLocalPath(source);
		Path dst = toLocalPath(destination);
		BufferedImage original = ImageIO.read(src.toFile());
		if (original == null) {
			throw new IOException("Not an image: " + source);
		}
		int w = Integer.parseInt(width);
		int h = Integer.parseInt(height);
		String format = extension(dst);
		if (format == null || !ImageIO.getImageWritersBySuffix(format).hasNext()) {
			format = extension(src);
		}
		boolean alpha = original.getColorModel().hasAlpha() && !"jpg".equals(format) && !"jpeg".equals(format);
		BufferedImage resized = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = resized.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(original, 0, 0, w, h, null);
		} finally {
			g.dispose();
		}
		if (dst.getParent() != null) {
			Files.createDirectories(dst.getParent());
		}
		if (format == null || !ImageIO.write(resized, format, dst.toFile())) {
			throw new IOException("No image writer for " + destination);
		}
		return String.valueOf(dst.toFile().lastModified());
	}

	private static String extension(Path path) {
		String name = path.getFileName().toString();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : name.substring(dot + 1).toLowerCase();
	}

	private static String md5(byte[] content) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

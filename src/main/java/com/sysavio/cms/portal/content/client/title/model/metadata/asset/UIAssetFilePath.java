package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

/**
 * A UI class to represent a distinct path to an asset file within the CMS
 * ecosystem.
 * 
 */
public class UIAssetFilePath implements IsSerializable, ICopyable {
	private String repositoryPath;
	private String relativePath;

	/**
	 * Path (file system style) to the physical repository containing one or
	 * more files for a particular asset.
	 */
	public String getRepositoryPath() {
		return repositoryPath;
	}

	public void setRepositoryPath(String repositoryPath) {
		this.repositoryPath = repositoryPath;
	}

	/**
	 * Relative path within the repository where the asset actually resides.
	 */
	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getFilePath() {
		// No separator is inserted between the two parts, so the values must carry it themselves.
		// "/repo/" and "a/b.mp4" give "/repo/a/b.mp4". When both are null, the result is "".
		String result = "";
		if (repositoryPath != null) {
			result += repositoryPath;
		}
		if (relativePath != null) {
			result += relativePath;
		}
		return result;
	}

	/**
	 * Create a deep copy of this instance.
	 */
	public UIAssetFilePath createCopy() {
		UIAssetFilePath result = new UIAssetFilePath();
		// Strings are immutable, so copying the references is enough for an independent copy.
		result.setRepositoryPath(this.getRepositoryPath());
		result.setRelativePath(this.getRelativePath());
		return result;
	}

}

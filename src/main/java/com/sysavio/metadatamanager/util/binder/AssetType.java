package com.sysavio.metadatamanager.util.binder;

/**
 * The asset types (group and item types) with the element names an ECMF document gives them;
 * toString is the element name, e.g. PACKAGE -> "Package".
 */
public enum AssetType {
	GROUP("Group"), PACKAGE("Package"), SERIES("Series"), SEASON("Season"), CHAPTERLIST("ChapterList"),
	MOVIE("Movie"), PREVIEW("Preview"), CONTENT("Content"), AUDIO("Audio"), VIDEO("Video"), IMAGE("Image"),
	POSTER("Poster"), BOXCOVER("BoxCover"), DUMMY("Dummy"), TRICK("Trick"), TITLE("Title"), CHAPTER("Chapter"),
	ENCRYPTED("Encrypted"), BARKER("Barker"), FILE("File"), LOGICALCLIP("LogicalClip"),
	MOVIESEGMENTGROUP("MovieSegmentGroup"), PREVIEWSEGMENTGROUP("PreviewSegmentGroup"), DISPLAY("Display"),
	GAME("Game");

	private final String elementName;

	private AssetType(String elementName) {
		this.elementName = elementName;
	}

	/** The type whose element name this is, ignoring case; null for no asset element. */
	public static AssetType forElementName(String elementName) {
		for (AssetType type : values()) {
			if (type.elementName.equalsIgnoreCase(elementName)) {
				return type;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return elementName;
	}
}

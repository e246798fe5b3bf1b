package com.zalsania.netx.cdt.shared.dialogs.filter;

/**
 * A file type for {@link FileTypeFilter}: matched by whole file name or by extension (without the
 * dot), optionally together with a content type id.
 */
public class FileType {

	private final String filename;
	private final String extension;
	private final String contentTypeId;

	/**
	 * Each factory sets exactly one of filename and extension. contentTypeId is always null from
	 * them.
	 */
	private FileType(String filename, String extension, String contentTypeId) {
		this.filename = filename;
		this.extension = extension;
		this.contentTypeId = contentTypeId;
	}

	/**
	 * Give the extension without the dot, for example "pem".
	 */
	public static FileType withExtension(String extension) {
		return new FileType(null, extension, null);
	}

	public static FileType withFilename(String filename) {
		return new FileType(filename, null, null);
	}

	public String getFilename() {
		return filename;
	}

	public String getExtension() {
		return extension;
	}

	public String getContentTypeId() {
		return contentTypeId;
	}
}

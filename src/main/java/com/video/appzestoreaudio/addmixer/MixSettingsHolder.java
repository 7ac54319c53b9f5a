package com.video.appzestoreaudio.addmixer;

/**
 * One row of the folder lists: a folder's bucket id, name, the date taken and path of a file in
 * it, and its video count.
 */
public class MixSettingsHolder {
	private long bucketId;
	private String folderName, dateTaken, filePath;
	private int videoCount;

	/**
	 * The setters store values as given. Nulls and negative counts are not checked.
	 */
	public void setBucketId(long bucketId) {
		this.bucketId = bucketId;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setDateTaken(String dateTaken) {
		this.dateTaken = dateTaken;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}
}

package com.video.appzestoreaudio.addmixer;

/**
 * One row of the folder lists. The folder screens reuse its fields: the video path holds the
 * folder name, the audio path the date taken, the output path a file of the folder and the
 * quality the folder's video count.
 */
public class MixSettingsHolder {
	private long offset;
	private String videoPath, audioPath, outputPath;
	private int quality;

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}

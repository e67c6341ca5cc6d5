/*
 * Mutable holder for the inputs the encoders take: image bytes, width, height, capture device,
 * subject id and sensor id. BioIris stores its eye id in sensorId.
 */
package npr.biometric;

public final class RecordParams {

	private String captureDevice;
	private int height;
	private byte[] imageData;
	private int width;
	private String subjectId;
	private String sensorId;

	public final String getSensorId() {
		return sensorId;
	}

	public final void setSensorId(final String id) {
		this.sensorId = id;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(final int w) {
		this.width = w;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(final int h) {
		this.height = h;
	}

	public final byte[] getImageData() {
		return imageData;
	}

	/**
	 * Keeps the array reference as passed, so later changes by the caller show through
	 * getImageData.
	 */
	public final void setImageData(final byte[] image) {
		this.imageData = image;
	}

	public final String getCaptureDevice() {
		return captureDevice;
	}

	public final void setCaptureDevice(final String device) {
		this.captureDevice = device;
	}

	public final String getSubjectId() {
		return subjectId;
	}

	public final void setSubjectId(final String subject) {
		this.subjectId = subject;
	}

}

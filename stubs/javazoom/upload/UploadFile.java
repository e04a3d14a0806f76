/*
 * Stand-in for the maker's upload library, which can't be had (see MultipartFormDataRequest).
 */
package javazoom.upload;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * One uploaded file, held in memory.
 */
public class UploadFile
{
	private String fileName;
	private String contentType;
	private byte[] data;

	public UploadFile(String fileName, String contentType, byte[] data)
	{
		this.fileName = fileName;
		this.contentType = contentType;
		this.data = data;
	}

	public String getFileName()
	{
		return fileName;
	}

	public long getFileSize()
	{
		return (data == null) ? 0 : data.length;
	}

	public String getContentType()
	{
		return contentType;
	}

	/**
	 * Spelled as SendMail calls it.
	 */
	public InputStream getInpuStream()
	{
		return new ByteArrayInputStream(data);
	}

	/**
	 * Frees the file's data.
	 */
	public void reset()
	{
		fileName = null;
		contentType = null;
		data = null;
	}
}

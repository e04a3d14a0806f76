/*
 * Stand-in for the maker's upload library, which can't be had (see MultipartFormDataRequest).
 */
package javazoom.upload;

import java.io.File;

/**
 * Told by MultipartFormDataRequest of each file part that it reads.
 */
public interface UploadListener
{
	public void fileUploadStarted(File tmpfile, int contentlength, String contenttype);

	public void fileUploaded(UploadParameters up, UploadFile file);

	public void dataRead(int read);
}

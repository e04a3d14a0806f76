/*
 * Stand-in for the maker's upload library, which can't be had (see MultipartFormDataRequest).
 */
package javazoom.upload;

public class UploadException extends Exception
{
	public UploadException(String message)
	{
		super(message);
	}
}

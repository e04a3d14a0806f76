/*
 * Stand-in for the maker's upload library, which can't be had (see MultipartFormDataRequest).
 * Handed to UploadListener.fileUploaded; the project reads none of its fields, so it holds none.
 */
package javazoom.upload;

public class UploadParameters
{
}

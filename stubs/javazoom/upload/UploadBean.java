/*
 * Stand-in for the maker's upload library, which can't be had (see MultipartFormDataRequest).
 */
package javazoom.upload;

import java.io.IOException;
import java.util.Vector;

/**
 * A session's store of uploaded files, in memory.
 */
public class UploadBean
{
	private Vector memorystore = new Vector();

	/**
	 * Adds the files that the request uploaded; a file input left empty adds nothing.
	 */
	public void store(MultipartFormDataRequest request)
	{
		Vector files = request.getFiles();
		for (int i = 0; i < files.size(); i++)
		{
			UploadFile file = (UploadFile) files.elementAt(i);
			if (!file.getFileName().equals("")) memorystore.addElement(file);
		}
	}

	/**
	 * @return Vector of UploadFile.
	 */
	public Vector getMemorystore()
	{
		return memorystore;
	}

	/**
	 * Empties the store; a Vector handed out before keeps its files.
	 */
	public void resetStore() throws IOException, UploadException
	{
		memorystore = new Vector();
	}
}

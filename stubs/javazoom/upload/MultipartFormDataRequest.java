/*
 * Stand-in for the maker's upload library (package javazoom.upload), which can't be had: only
 * the members that the project calls. The multipart parsing is handed to commons-fileupload;
 * plain fields and uploaded files are held in memory.
 */
package javazoom.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

/**
 * A multipart/form-data request, read whole when it is constructed.
 */
public class MultipartFormDataRequest
{
	/**
	 * Field name to the Vector of its values.
	 */
	private Hashtable parameters = new Hashtable();
	private Vector files = new Vector();

	public static boolean isMultipartFormData(HttpServletRequest request)
	{
		return ServletFileUpload.isMultipartContent(request);
	}

	public MultipartFormDataRequest(HttpServletRequest request, Vector listeners) throws UploadException, IOException
	{
		this(request, listeners, -1);
	}

	/**
	 * @param listeners Vector of UploadListener told of each file part, or null.
	 * @param sizelimit largest request accepted, in bytes (-1: no limit); a bigger one throws UploadException.
	 */
	public MultipartFormDataRequest(HttpServletRequest request, Vector listeners, int sizelimit) throws UploadException, IOException
	{
		ServletFileUpload upload = new ServletFileUpload();
		upload.setSizeMax(sizelimit);
		String encoding = (request.getCharacterEncoding() != null) ? request.getCharacterEncoding() : "UTF-8";
		if (listeners == null) listeners = new Vector();
		try
		{
			FileItemIterator parts = upload.getItemIterator(request);
			while (parts.hasNext())
			{
				FileItemStream part = parts.next();
				InputStream in = part.openStream();
				if (part.isFormField())
				{
					Vector values = (Vector) parameters.get(part.getFieldName());
					if (values == null) parameters.put(part.getFieldName(), values = new Vector());
					values.addElement(Streams.asString(in, encoding));
				}
				else
				{
					files.addElement(readFile(part, in, request.getContentLength(), listeners));
				}
			}
		}
		catch (FileUploadException ex)
		{
			// Reads what is left of a refused request, so that its client gets the answer.
			request.getInputStream().transferTo(OutputStream.nullOutputStream());
			throw new UploadException(ex.getMessage());
		}
		catch (FileUploadBase.FileUploadIOException ex)
		{
			throw new UploadException(ex.getCause().getMessage());
		}
	}

	private UploadFile readFile(FileItemStream part, InputStream in, int contentlength, Vector listeners) throws IOException
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			((UploadListener) listeners.elementAt(i)).fileUploadStarted(null, contentlength, part.getContentType());
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			data.write(buffer, 0, read);
			for (int i = 0; i < listeners.size(); i++)
			{
				((UploadListener) listeners.elementAt(i)).dataRead(read);
			}
		}
		UploadFile file = new UploadFile(part.getName(), part.getContentType(), data.toByteArray());
		for (int i = 0; i < listeners.size(); i++)
		{
			((UploadListener) listeners.elementAt(i)).fileUploaded(new UploadParameters(), file);
		}
		return file;
	}

	public String getParameter(String name)
	{
		String[] values = getParameterValues(name);
		return (values == null) ? null : values[0];
	}

	public String[] getParameterValues(String name)
	{
		Vector values = (Vector) parameters.get(name);
		return (values == null) ? null : (String[]) values.toArray(new String[values.size()]);
	}

	/**
	 * @return Vector of UploadFile, one for each file part read.
	 */
	public Vector getFiles()
	{
		return files;
	}
}

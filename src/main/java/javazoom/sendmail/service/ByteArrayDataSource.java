/*
 * Wraps content as an in-memory JavaBeans Activation DataSource so JavaMail can attach it. Each
 * constructor stores the bytes once, and getInputStream returns a fresh ByteArrayInputStream over
 * the same array on every call. Writing is refused, and a missing array surfaces as an IOException
 * only when a reader asks for the stream.
 */
package javazoom.sendmail.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

public class ByteArrayDataSource implements DataSource
{
	public static String DEFAULTENCODING = "iso-8859-1";
	public static int INTERNALBUFFERSIZE = 4096;
	
	private byte[] data;
	private String contentType;
	/**
	 * Kept so getInputStream can rethrow the constructor's read failure instead of a generic one.
	 */
	private IOException readError;
	
	/**
	 * A null stream leaves both data and content type null; a failed read leaves data null, so
	 * getInputStream then throws the read's error.
	 */
	public ByteArrayDataSource(InputStream is, String type) 
	{
		if (is != null)
		{
			contentType = type;
			try
			{
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] buffer = new byte[INTERNALBUFFERSIZE];
				int ch; 
				// Copies in chunks of INTERNALBUFFERSIZE until read returns -1; the stream is not
				// closed here.
				while ((ch = is.read(buffer)) != -1) 
				{ 
					os.write(buffer, 0, ch); 
				} 
				data = os.toByteArray();
			}
			catch (IOException ioe)
			{
				readError = ioe;
			}		
		}
	}
	
	public ByteArrayDataSource(byte[] data, String type)
	{
			this.data = data;
			contentType = type;
	}

	public ByteArrayDataSource(String data, String type) 
	{
			contentType = type;
			try 
			{
				// Uses DEFAULTENCODING; if the JVM rejects that name, data stays null and
				// getInputStream reports no data.
				this.data = data.getBytes(DEFAULTENCODING);
			}
			catch (UnsupportedEncodingException e) 
			{
			}
	}
	
	public ByteArrayDataSource(String data, String type, String charset) 
	{
			contentType = type;
			try 
			{
				this.data = data.getBytes(charset);
			}
			catch (UnsupportedEncodingException e) 
			{
			}
	}
	
	public InputStream getInputStream() throws IOException 
	{
		if (data == null)
		{
			if (readError != null) throw readError;
			throw new IOException("no data available");
		}
		return new ByteArrayInputStream(data);
	}
	
	public OutputStream getOutputStream() throws IOException 
	{
		throw new IOException("N/A");
	}
		
	public String getContentType() 
	{
		return contentType;
	}
		
	public String getName() 
	{
		return this.getClass().getName();
	}
}

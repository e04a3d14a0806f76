/*
 * Stand-in for the maker's licence reader, which can't be had. It reads no licence file and
 * always refuses: getPlain() yields no licence, so every mail sent through SendMailServlet
 * keeps its unregistered mark. decodeBase64 decodes nothing: it hands back the text it is given.
 */
package javazoom.util;

public class Decrypt
{
	public Decrypt(String licensefile)
	{
	}

	public byte[] decodeBase64(String text)
	{
		return text.getBytes();
	}

	public String getPlain()
	{
		return null;
	}
}

package javazoom.sendmail;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.util.BytesContentProvider;
import org.eclipse.jetty.client.util.FormContentProvider;
import org.eclipse.jetty.client.util.MultiPartContentProvider;
import org.eclipse.jetty.client.util.StringContentProvider;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;

/**
 * src/main/webapp in an embedded Jetty, with its web.xml and JSPs, and an HTTP client that keeps
 * the session cookie.
 */
public class WebApp extends ExternalResource
{
	private final Server server = new Server(0);
	private final HttpClient client = new HttpClient();

	protected void before() throws Throwable
	{
		Configuration.ClassList.setServerDefault(server)
			.addBefore(JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		client.start();
	}

	protected void after()
	{
		try
		{
			client.stop();
			server.stop();
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Forgets the session.
	 */
	public void newSession()
	{
		client.getCookieStore().removeAll();
	}

	private String url(String path)
	{
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
	}

	public String get(String path) throws Exception
	{
		return client.GET(url(path)).getContentAsString();
	}

	/**
	 * @param fields names and values, one after the other; a later value of a name replaces the earlier.
	 */
	public String post(String path, String... fields) throws Exception
	{
		Fields form = new Fields();
		for (int i = 0; i < fields.length; i += 2) form.put(fields[i], fields[i + 1]);
		return client.POST(url(path)).content(new FormContentProvider(form)).send().getContentAsString();
	}

	/**
	 * Posts a multipart form: the file under the name uploadfile, then the fields.
	 */
	public String upload(String path, String fileName, byte[] data, String... fields) throws Exception
	{
		MultiPartContentProvider form = new MultiPartContentProvider();
		if (fileName != null) form.addFilePart("uploadfile", fileName, new BytesContentProvider(data), null);
		for (int i = 0; i < fields.length; i += 2) form.addFieldPart(fields[i], new StringContentProvider(fields[i + 1]), null);
		form.close();
		// followed here as a browser does: the client's own redirect would send the form again
		ContentResponse response = client.POST(url(path)).content(form).followRedirects(false).send();
		String location = response.getHeaders().get(HttpHeader.LOCATION);
		return (location == null) ? response.getContentAsString() : client.GET(location).getContentAsString();
	}
}

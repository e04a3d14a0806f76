/*
 * Exercises the attachment pages of the web app in an embedded Jetty, through a client that keeps
 * the session cookie, with a fresh GreenMail SMTP server on a dynamic port for each test. Each
 * test starts a new session on the compose and attach pages. It then uploads files as multipart
 * posts, removes them, overruns the 1 MB limit or sends the mail, and reads the pages or the
 * received mail to check the session's file store.
 */
package javazoom.sendmail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

public class AttachWebTest
{
	@ClassRule
	public static final WebApp app = new WebApp();

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());

	/**
	 * compose.jsp sets the limit to 1 MB.
	 */
	private static final int LIMIT = 1024 * 1024;

	@Before
	public void newSession() throws Exception
	{
		// The port changes with each test's GreenMail rule, so it is set again before any request
		// that could send mail.
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
		app.newSession();
		// Compose is visited before the attach form, the order a user follows to reach it.
		app.get("/compose");
		app.get("/attachform");
	}

	@Test
	public void attachFormKeepsWhatWasTyped() throws Exception
	{
		assertTrue(app.post("/attachform", "to", "ann@example.com", "subject", "Draft").contains("<h1>Attach files</h1>"));
		String compose = app.get("/compose");
		assertTrue(compose.contains("value=\"ann@example.com\""));
		assertTrue(compose.contains("value=\"Draft\""));
	}

	@Test
	public void attachedFilesAreListedWithTheirSizesAndTheLastUploadsProgress() throws Exception
	{
		app.upload("/attach", "a.txt", new byte[2048]);
		String page = app.upload("/attach", "b.txt", new byte[3072]);
		assertTrue(page.contains("a.txt (2048 bytes)"));
		assertTrue(page.contains("b.txt (3072 bytes)"));
		// MultipartFormDataRequest gives listeners the whole request length, multipart headers
		// included, while dataRead counts only the file's bytes, so the 3072-byte upload should
		// show near 100% but under it.
		Matcher progress = Pattern.compile("Last upload: 3 KB, (\\d+)%").matcher(page);
		assertTrue(page, progress.find());
		int ratio = Integer.parseInt(progress.group(1));
		assertTrue("ratio " + ratio, (ratio > 80) && (ratio < 100));
		assertTrue(app.get("/compose").contains("a.txt (2.0KB) , b.txt (3.0KB)"));
	}

	@Test
	public void unattachRemovesTheCheckedFile() throws Exception
	{
		app.upload("/attach", "a.txt", new byte[10]);
		app.upload("/attach", "b.txt", new byte[20]);
		// No file part, only the checkbox field: index 0 is a.txt, and after its removal b.txt
		// moves to index 0.
		String page = app.upload("/unattach", null, null, "attachments", "0");
		assertFalse(page.contains("a.txt"));
		assertTrue(page.contains("<input type=\"checkbox\" name=\"attachments\" value=\"0\"> b.txt"));
		// index 1 from the page before the removal: no file there now
		page = app.upload("/unattach", null, null, "attachments", "1");
		assertTrue(page, page.contains("<input type=\"checkbox\" name=\"attachments\" value=\"0\"> b.txt"));
		String compose = app.get("/compose");
		assertFalse(compose.contains("a.txt"));
		assertTrue(compose.contains("b.txt"));
	}

	@Test
	public void uploadsBeyondTheSizeLimitAreRefused() throws Exception
	{
		// The file alone is one byte over the limit, so the whole request exceeds it and the
		// refusal carries commons-fileupload's size message.
		String page = app.upload("/attach", "big.bin", new byte[LIMIT + 1]);
		assertTrue(page, page.contains("Upload refused: the request was rejected because its size"));
		assertFalse(page.contains("big.bin"));

		// Each file is 629145 bytes (3145728 / 5, rounded down), under the limit alone; both are
		// kept, 1258290 bytes in all, and after that even a 1-byte upload is refused for the
		// total.
		app.upload("/attach", "a.bin", new byte[LIMIT * 3 / 5]);
		app.upload("/attach", "b.bin", new byte[LIMIT * 3 / 5]);
		page = app.upload("/attach", "c.txt", new byte[1]);
		assertTrue(page.contains("Upload refused: " + Keys.TOTALSIZELIMITEXCEEDED));
		assertTrue(page.contains("b.bin"));
		assertFalse(page.contains("c.txt"));
	}

	@Test
	public void theSentMailHoldsTheFilesAndTheStoreIsEmptiedAfterwards() throws Exception
	{
		app.upload("/attach", "a.txt", "first".getBytes());
		app.upload("/attach", "b.bin", new byte[] {0, 1, 2});
		assertTrue(app.post("/sendmail", "fromemail", "joe@example.com", "to", "ann@example.com").contains(Keys.EMAILSENT));
		MimeMultipart parts = (MimeMultipart) greenMail.getReceivedMessages()[0].getContent();
		// The text part comes first, then the files in the order they were uploaded.
		assertEquals(3, parts.getCount());
		assertEquals("a.txt", parts.getBodyPart(1).getFileName());
		assertArrayEquals("first".getBytes(), parts.getBodyPart(1).getInputStream().readAllBytes());
		assertEquals("b.bin", parts.getBodyPart(2).getFileName());
		assertArrayEquals(new byte[] {0, 1, 2}, parts.getBodyPart(2).getInputStream().readAllBytes());
		// No checkbox left on the attach form shows that the send emptied the store.
		assertFalse(app.get("/attachform").contains("name=\"attachments\""));
	}

	@Test
	public void dynamicMappingTakesTheActionFromTheMultipartForm() throws Exception
	{
		assertTrue(app.upload("/uploader", "a.txt", new byte[10], "todo", "/attach").contains("a.txt (10 bytes)"));
	}
}

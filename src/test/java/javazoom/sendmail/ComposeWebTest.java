/*
 * Drives the compose and send pages of the web app in an embedded Jetty, with a GreenMail SMTP
 * server per test, and checks both the pages returned and the mail received. Each test starts from
 * a new session that has visited compose. MAIL holds a full valid form, which tests post whole or
 * with fields overridden through with.
 */
package javazoom.sendmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

public class ComposeWebTest
{
	@ClassRule
	public static final WebApp app = new WebApp();

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());

	/**
	 * Two To addresses separated by ';', one Cc and an empty Bcc: three recipients, so three
	 * received copies.
	 */
	private static final String[] MAIL = {"fromemail", "joe@example.com", "to", "ann@example.com;bob@example.com",
		"cc", "cc@example.com", "bcc", "", "subject", "Hi", "message", "Text", "priority", "1"};

	@Before
	public void newSession() throws Exception
	{
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
		app.newSession();
		app.get("/compose");
	}

	/**
	 * The appended pairs come later, and WebApp.post lets a later value replace an earlier one of
	 * the same name, so this overrides fields of MAIL.
	 */
	private static String[] with(String[] fields, String... more)
	{
		String[] all = new String[fields.length + more.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}

	private static String text(MimeMessage msg) throws Exception
	{
		return ((String) ((MimeMultipart) msg.getContent()).getBodyPart(0).getContent()).replace("\r\n", "\n");
	}

	@Test
	public void composeShowsTheForm() throws Exception
	{
		String page = app.get("/compose");
		assertTrue(page.contains("<form method=\"post\" action=\"sendmail\">"));
		assertTrue(page.contains("<input name=\"to\" value=\"\">"));
	}

	@Test
	public void sendsToEveryRecipientWithTheUnregisteredMark() throws Exception
	{
		assertTrue(app.post("/sendmail", MAIL).contains(Keys.EMAILSENT));
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(3, received.length);
		assertEquals("1", received[0].getHeader("X-Priority", null));
		// The subject must be one bracketed word, a space, then the typed Hi.
		assertTrue(received[0].getSubject(), received[0].getSubject().matches("\\[\\w+\\] Hi"));
		assertEquals("Text", text(received[0]));
	}

	@Test
	public void anEmptyOrMalformedAddressBringsTheFormBackNamingTheField() throws Exception
	{
		// Each pair of fields[i] and values[i] spoils one field of MAIL: first an empty To, then a
		// malformed address in each address field.
		String[] fields = {"to", "fromemail", "to", "cc", "bcc"};
		String[] values = {"", "joe@", "ann@example.com;bad address", "<cc", "bcc@@example.com"};
		for (int i = 0; i < fields.length; i++)
		{
			String page = app.post("/sendmail", with(MAIL, fields[i], values[i]));
			assertTrue(page, page.contains("<p>Error in " + fields[i] + ": "));
			assertTrue(page.contains("action=\"sendmail\""));
		}
		// Checked after the loop: none of the five posts sent anything.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void withoutAnSmtpServerTheMailIsNotSent() throws Exception
	{
		// Port 0 yields a free port; once the socket closes nothing listens there, so the send
		// fails to connect.
		try (ServerSocket free = new ServerSocket(0))
		{
			System.setProperty("mail.smtp.port", String.valueOf(free.getLocalPort()));
		}
		String page = app.post("/sendmail", MAIL);
		assertTrue(page, page.contains(Keys.EMAILNOTSENT + ": Couldn't connect to host"));
	}

	@Test
	public void customFieldsComeBeforeTheText() throws Exception
	{
		// custom lists field names separated by ':'; each name is posted as its own field, and the
		// lines come in the listed order before a blank line and the text.
		app.post("/sendmail", with(MAIL, "custom", "dept:city", "dept", "sales", "city", "Paris"));
		assertEquals("dept:sales\ncity:Paris\n\nText", text(greenMail.getReceivedMessages()[0]));
	}

	@Test
	public void composeNewForgetsWhatWasTyped() throws Exception
	{
		// The empty To brings the form back keeping the subject; compose still shows it,
		// composenew does not.
		assertTrue(app.post("/sendmail", "to", "", "subject", "Draft").contains("value=\"Draft\""));
		assertTrue(app.get("/compose").contains("value=\"Draft\""));
		assertFalse(app.get("/composenew").contains("Draft"));
	}

	@Test
	public void dynamicMappingTakesTheActionFromTodo() throws Exception
	{
		assertTrue(app.get("/mailer?todo=/compose").contains("action=\"sendmail\""));
		assertTrue(app.post("/mailer", with(MAIL, "todo", "/sendmail")).contains(Keys.EMAILSENT));
		assertEquals(3, greenMail.getReceivedMessages().length);
	}
}

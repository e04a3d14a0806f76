/*
 * Calls SendMail.SmtpSend directly with a ComposeModel and in-memory UploadFile attachments, then
 * reads back what a per-test GreenMail server received: headers, the text part with custom fields,
 * and the attachments. It also checks whether the listener was told of the send. The port goes in
 * the mail.smtp.port system property before each test.
 */
package javazoom.sendmail.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Properties;
import java.util.Vector;

import javax.mail.internet.AddressException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

import javazoom.upload.UploadFile;

public class SendMailTest
{
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());

	/**
	 * Filled by the listener added in send; JUnit builds a new test instance for each test, so it
	 * starts empty each time.
	 */
	private final Vector<ComposeModel> sent = new Vector<>();

	@Before
	public void findGreenMail()
	{
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
	}

	/**
	 * Returns every message GreenMail has received so far, not only this call's, so tests that
	 * send more than once index into the whole list.
	 */
	private MimeMessage[] send(ComposeModel model, Vector<UploadFile> files) throws Exception
	{
		SendMail mailer = new SendMail();
		mailer.addListener((m, f) -> sent.addElement(m));
		mailer.SmtpSend(model, files);
		return greenMail.getReceivedMessages();
	}

	/**
	 * A minimal model: one To address, body text, a custom field list and a single custom field
	 * value.
	 */
	private static ComposeModel model(String custom, String field, String value)
	{
		ComposeModel model = new ComposeModel();
		model.setTo("ann@example.com");
		model.setMessage("Body");
		model.setCustom(custom);
		Properties fields = new Properties();
		fields.setProperty(field, value);
		model.setCustomfields(fields);
		return model;
	}

	private static String text(MimeMessage msg, int part) throws Exception
	{
		Object content = ((MimeMultipart) msg.getContent()).getBodyPart(part).getContent();
		return ((String) content).replace("\r\n", "\n");
	}

	@Test
	public void sendsTheModelWithItsAttachmentsAndTellsTheListener() throws Exception
	{
		ComposeModel model = new ComposeModel();
		model.setFromemail("joe@example.com");
		model.setFromname("Joe");
		model.setReplyto("reply@example.com");
		model.setTo("ann@example.com;bob@example.com");
		model.setToname("Ann;Bob");
		model.setCc("cc@example.com");
		model.setBcc("bcc@example.com");
		model.setSubject("Hello");
		model.setMessage("Body text");
		model.setXpriority(ComposeModel.HIGHEST);
		model.setCharset("UTF-8");
		model.setCustom("dept:city");
		Properties fields = new Properties();
		fields.setProperty("dept", "sales");
		fields.setProperty("city", "Paris");
		model.setCustomfields(fields);
		model.setSmtpserver("localhost");
		Vector<UploadFile> files = new Vector<>();
		files.addElement(new UploadFile("a.txt", "text/plain", "first".getBytes()));
		files.addElement(new UploadFile("b.bin", "application/octet-stream", new byte[] {0, 1, 2}));

		MimeMessage[] received = send(model, files);

		// GreenMail keeps one copy for each recipient: two To, one Cc, one Bcc
		assertEquals(4, received.length);
		MimeMessage msg = received[0];
		// The From header joins fromname and fromemail.
		assertEquals("Joe <joe@example.com>", msg.getHeader("From", null));
		assertEquals("reply@example.com", msg.getHeader("Reply-To", null));
		// toname is split on ';' and paired with the To addresses by position.
		assertEquals("Ann <ann@example.com>, Bob <bob@example.com>", msg.getHeader("To", null));
		assertEquals("cc@example.com", msg.getHeader("Cc", null));
		// The Bcc copy was delivered, but no Bcc header shows in it.
		assertNull(msg.getHeader("Bcc"));
		assertEquals("1", msg.getHeader("X-Priority", null));
		assertEquals("Hello", msg.getSubject());
		// Custom lines follow the order of the custom list, dept then city, each as name:value,
		// with a blank line before the body.
		assertEquals("dept:sales\ncity:Paris\n\nBody text", text(msg, 0));
		MimeMultipart parts = (MimeMultipart) msg.getContent();
		// The text part, then each attachment in the order of the Vector.
		assertEquals(3, parts.getCount());
		MimeBodyPart second = (MimeBodyPart) parts.getBodyPart(2);
		assertEquals("b.bin", second.getFileName());
		assertEquals(3, second.getInputStream().readAllBytes().length);
		assertEquals("a.txt", parts.getBodyPart(1).getFileName());
		assertEquals("first", text(msg, 1));
		// The listener is told once per send, not once per recipient.
		assertEquals(1, sent.size());
	}

	@Test
	public void namesPairWithAddressesByPositionUntilTheyRunOut() throws Exception
	{
		ComposeModel model = model(null, "x", "y");
		model.setTo("ann@example.com;bob@example.com");
		model.setToname("Ann");
		// Only one name is given, so the second address goes out without one.
		assertEquals("Ann <ann@example.com>, bob@example.com", send(model, null)[0].getHeader("To", null));
	}

	@Test
	public void customDataSkipsFieldsWithoutValueAndReadsASeparatorOnlyListAsOneField() throws Exception
	{
		// city is listed but has no value, so only the dept line appears.
		send(model("dept:city", "dept", "sales"), null);
		assertEquals("dept:sales\n\nBody", text(greenMail.getReceivedMessages()[0], 0));

		// dept is listed but missing, and city has a value but is not listed, so neither a custom
		// line nor a blank line comes before the body.
		send(model("dept", "city", "Paris"), null);
		assertEquals("Body", text(greenMail.getReceivedMessages()[1], 0));

		// A list made only of ':' is read as one field named ':', whose value v gives the line
		// ::v.
		send(model(":", ":", "v"), null);
		assertEquals("::v\n\nBody", text(greenMail.getReceivedMessages()[2], 0));
	}

	@Test
	public void aMalformedAddressSendsNothing() throws Exception
	{
		ComposeModel model = model(null, "x", "y");
		// The second address is malformed; the AddressException comes before delivery, so the
		// valid first address gets nothing and the listener is not called.
		model.setTo("ann@example.com;not an address");
		try
		{
			send(model, null);
			fail("sent to a malformed address");
		}
		catch (AddressException ex)
		{
			assertEquals(0, greenMail.getReceivedMessages().length);
			assertEquals(0, sent.size());
		}
	}
}

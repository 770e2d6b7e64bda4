/*
 * Sends mail with SMTPConnection and reads, finds and deletes it with POP3Connection, against an
 * in-process GreenMail server registered as a JUnit extension. The extension runs SMTP and POP3 on
 * the loopback address. Each test counts received messages from one and reads message 0, so it
 * relies on the server holding no mail when the test starts.
 */
package com.elvinex.jpkiplus.utils.email;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * SMTPConnection and POP3Connection against GreenMail on 127.0.0.1 (SMTP on the fixed port 25).
 */
class EmailTest {
    /**
     * SMTP stays on port 25 because SMTPConnection.sendData is given only a host, so no other port
     * could be passed to it.
     */
    static final ServerSetup SMTP = new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
    /**
     * POP3 is configured with port 0; the tests ask mail.getPop3().getPort() for the actual port
     * instead of assuming one.
     */
    static final ServerSetup POP3 = new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3);

    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(new ServerSetup[] { SMTP, POP3 });

    @Test
    void sendDataDeliversTheAttachment() throws Exception {
        // The 300 bytes cycle through every byte value, non-text ones included, and wrap around: i
        // = 256 casts to 0. The attachment therefore has to survive a binary-safe encoding.
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        EmailMessage msg = new EmailMessage("alice@example.org", "request", "alice@example.org", "test");
        msg.addAttachment(new EmailAttachment(new EmailAttachmentHeader("client.p10", "application/x-pkcs10"), data));
        msg.addRecipient("ca@example.org");

        // sendData returns whether the send succeeded; delivery is then awaited for up to 5
        // seconds.
        assertTrue(SMTPConnection.sendData("127.0.0.1", msg));

        assertTrue(mail.waitForIncomingEmail(5000, 1));
        MimeMessage got = mail.getReceivedMessages()[0];
        assertEquals("request", got.getSubject());
        assertEquals("ca@example.org", got.getAllRecipients()[0].toString());
        Multipart parts = (Multipart) got.getContent();
        // The attachment is the first body part and is compared byte for byte.
        assertArrayEquals(data, parts.getBodyPart(0).getInputStream().readAllBytes());
    }

    @Test
    void aBodyLineOfOneDotIsSentAsText() throws Exception {
        EmailMessage msg = new EmailMessage("alice@example.org", "note", "alice@example.org", "test");
        // In SMTP a line holding only a dot ends the DATA section, so this body arrives whole only
        // if the client escapes that line.
        msg.setBody("first\r\n.\r\nlast".getBytes());
        msg.addRecipient("ca@example.org");
        assertTrue(SMTPConnection.sendData("127.0.0.1", msg));
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        // trim removes line breaks added around the body, leaving the inner CRLFs to be compared.
        assertEquals("first\r\n.\r\nlast", GreenMailUtil.getBody(mail.getReceivedMessages()[0]).trim());
    }

    @Test
    void findGetAndDeleteAMessage() throws Exception {
        // Creates the mailbox and the POP3 login used by the rest of the test.
        mail.setUser("ca@example.org", "ca", "secret");
        GreenMailUtil.sendTextEmail("ca@example.org", "a@example.org", "other", "first", SMTP);
        // Sent second, so this is message 2 in POP3 numbering, which the findMessage result below
        // checks. The long body matters for getMessage's read length.
        GreenMailUtil.sendTextEmail("ca@example.org", "a@example.org", "reply 7", "the body of the reply, long enough to cover the header lines: " + "x".repeat(400), SMTP);
        assertTrue(mail.waitForIncomingEmail(5000, 2));

        // With keepAlive true, connect opens one session that the following calls reuse.
        POP3Connection pop = new POP3Connection("ca", "secret", "127.0.0.1", mail.getPop3().getPort(), true);
        pop.connect();
        // Searching from 0 returns the number of the message whose subject matches, or -1 when
        // none does.
        int n = pop.findMessage(0, "reply 7");
        assertEquals(2, n);
        assertEquals(-1, pop.findMessage(0, "no such subject"));
        // GreenMail's LIST gives the body's size, not the whole message's: getMessage reads that
        // many characters from the top, which here still covers the Subject line.
        String text = new String(pop.getMessage(n));
        assertTrue(text.contains("Subject: reply 7"), text);
        // A message number past the end of the mailbox gives null rather than an exception.
        assertNull(pop.getMessage(99));
        // without keepAlive each call connects on its own
        assertTrue(new String(new POP3Connection("ca", "secret", "127.0.0.1", mail.getPop3().getPort(), false)
                .getMessage(n)).contains("Subject: reply 7"));
        assertTrue(pop.deleteMessage(n));

        // A fresh session checks that the deleted message is gone while the other one is still
        // found.
        pop = new POP3Connection("ca", "secret", "127.0.0.1", mail.getPop3().getPort(), true);
        pop.connect();
        assertEquals(-1, pop.findMessage(0, "reply 7"));
        assertEquals(1, pop.findMessage(0, "other"));
        pop.disconnect();
    }

    @Test
    void wrongPasswordFailsToConnect() {
        mail.setUser("ca@example.org", "ca", "secret");
        POP3Connection pop = new POP3Connection("ca", "wrong", "127.0.0.1", mail.getPop3().getPort(), true);
        // A refused login surfaces as an IOException that carries the server's error text.
        IOException e = assertThrows(IOException.class, pop::connect);
        assertTrue(e.getMessage().contains("Authentication Failure"), e.getMessage());
    }
}

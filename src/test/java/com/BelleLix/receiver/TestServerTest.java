/*
 * Sends UDP datagrams to a running TestServer on the loopback address. It then checks that only
 * messages with a well-formed App^Host header land in a log file per host and application under
 * the log.dir folder, and that malformed or path-like names leave no files at all.
 */
package com.BelleLix.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestServerTest
	{
	@Rule
	public TemporaryFolder Folder = new TemporaryFolder();

	/**
	 * Returns empty text for a missing file, so the polling loop can wait for the file to appear
	 * without throwing.
	 */
	private static String Contents(File LogFile) throws Exception
		{
		return LogFile.exists() ? new String(Files.readAllBytes(LogFile.toPath()), "UTF-8") : "";
		}

	private static String[] Names(File Dir)
		{
		String[] Names = Dir.list();
		Arrays.sort(Names);
		return Names;
		}

	@Test
	public void FilesWellFormedMessagesAndIgnoresTheRest() throws Exception
		{
		File Root = Folder.getRoot();
		System.setProperty("log.dir", Root.getPath());
		TestServer Server = new TestServer();
		try
			{
			// One ten-second deadline bounds both waits: for the server to open its socket, and
			// for the last App1 message to be written.
			long Deadline = System.currentTimeMillis() + 10000;
			while (Server.socket == null && System.currentTimeMillis() < Deadline)
				{
				Thread.sleep(50);
				}
			String[] Messages = {
				"{_App1^Host1^x^first_}<a>one</a>",
				"{_App2^Host2^x^second_}<b>two</b>",
				"not a log message",
				"{_..^Host1^x^up_}bad",
				"{_App1^Host1\\Sub^x^backslash_}bad",
				"{_App9^Host9/^x^slash_}bad",
				"{_App1^Host1^x^third_}<a>three</a>"};
			DatagramSocket Client = new DatagramSocket();
			for (String Message : Messages)
				{
				byte[] Data = Message.getBytes("UTF-8");
				Client.send(new DatagramPacket(Data, Data.length, InetAddress.getByName("127.0.0.1"), 6666));
				}
			Client.close();
			File App1Log = new File(Root, "Host1" + File.separator + "App1" + File.separator + "App1.log");
			// Delivery is asynchronous, so the test polls until the final App1 body appears before
			// asserting.
			while (!Contents(App1Log).endsWith("three</a>") && System.currentTimeMillis() < Deadline)
				{
				Thread.sleep(50);
				}
			assertEquals("<a>one</a><a>three</a>", Contents(App1Log));
			assertEquals("<b>two</b>", Contents(new File(Root, "Host2" + File.separator + "App2" + File.separator + "App2.log")));
			// The sorted listings show that the rejected headers created no extra directories or
			// files.
			assertArrayEquals(new String[] {"Host1", "Host2"}, Names(Root));
			assertArrayEquals(new String[] {"App1"}, Names(new File(Root, "Host1")));
			assertArrayEquals(new String[] {"App1.log"}, Names(App1Log.getParentFile()));
			}
		finally
			{
			// Runs even when an assertion fails, so the server's socket is always closed.
			Server.socket.close();
			}
		}
	}

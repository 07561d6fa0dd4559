/*
 * Runs a background thread that receives UDP datagrams on port 6666 and appends each message body
 * to log.dir/Machine/Application/Application.log, where log.dir defaults to C:\log. Each message
 * must start with a header {_App^Machine^x^y_}; a message without it is dropped. FileRotator does
 * the appending and rotates the file once it reaches its size limit.
 */
package com.BelleLix.receiver;

import java.io.File;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TestServer
	{
	JFrame frame;
	JPanel panel;
	JButton button1;
	JButton button2;
	JTextArea area;
	JScrollPane pane;
	Thread thread;
	DatagramSocket socket;

	public static void main(String[] args)
		{
		new TestServer();
		}
	
	public TestServer()
		{
		new StartThread();
		}

	public class StartThread implements Runnable
		{
		StartThread()
			{
			thread = new Thread(this);
			thread.start();
			}
		
		private void LogToFile(String Input)
			{
			
			String PathName = System.getProperty("log.dir", "C:\\log");
			
			// DOTALL lets group 5 take the whole multi-line body; for "{_App^Host^a^b_}<x/>" the
			// groups give Application "App", Machine "Host" and body "<x/>". Groups 3 and 4 are
			// not read.
			Pattern p = Pattern.compile("^\\{_(.*?)\\^(.*?)\\^(.*?)\\^(.*?)_\\}(.*)", Pattern.DOTALL | Pattern.MULTILINE);
			Matcher m = p.matcher(Input);
			if (!m.find())
				{
				//Ignore messages that are not in the expected format
				return;
				}
			String Application = m.group(1);
			String Machine = m.group(2);
			String xml = m.group(5);
			
			//Reject names that would lead outside the log folder
			if (Application.contains("\\") || Application.contains("/") || Application.contains("..")
					|| Machine.contains("\\") || Machine.contains("/") || Machine.contains(".."))
				{
				return;
				}
			
			PathName = PathName+File.separator+Machine;
			File logPath = new File(PathName);
			try
				{
				// mkdir makes one level only, so the machine folder has to exist before the
				// application folder is made under it.
				if (!logPath.exists())
					{
					logPath.mkdir();
					}
				} catch (Exception x)
					{
					System.err.println(x);
					}
			
			//Create a Path for the application
			PathName = PathName+File.separator+Application;
			File logPathApp = new File(PathName);
			try
				{
				if (!logPathApp.exists())
					{
					logPathApp.mkdir();
					}
				} catch (Exception x)
					{
					System.err.println(x);
					}
			
			String FilePath = PathName+File.separator+Application+".log";
			
			// A new rotator is built for each message, so no state carries over between writes.
			FileRotator LogFileRotator = new FileRotator(FilePath);
			
			LogFileRotator.Write(xml);
			}

		public void run()
			{
			try
				{
				// The buffer is reused for every packet, and receive cuts off any datagram longer
				// than 64000 bytes.
				byte[] buf = new byte[64000];
				int port = 6666;	
				try
					{					
					socket = new DatagramSocket(port);
					socket.setReceiveBufferSize(64000);
					// Any exception other than UnknownHostException leaves this loop, so it is
					// printed and the thread ends.
					while (true)
						{
						try
							{
							DatagramPacket packet = new DatagramPacket(buf, buf.length);
							socket.receive(packet);
							String inXML = new String(packet.getData(),0,packet.getLength());
							LogToFile(inXML);
							} catch (UnknownHostException e){	}
						}
					} catch (BindException er){System.err.println(er);}					
				} catch (Exception e){System.err.println(e);}				
			}
		}
	}

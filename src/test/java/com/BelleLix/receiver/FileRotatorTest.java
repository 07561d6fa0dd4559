/*
 * Checks that a size-limited rotator moves full log text into numbered history files, newest as
 * .1, and keeps no more history files than its configured maximum.
 */
package com.BelleLix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileRotatorTest
	{
	@Rule
	public TemporaryFolder Folder = new TemporaryFolder();

	/**
	 * Reads a file under the temporary root as UTF-8 text; Files.readAllBytes throws if the file
	 * is absent.
	 */
	private String Contents(String Name) throws Exception
		{
		return new String(Files.readAllBytes(new File(Folder.getRoot(), Name).toPath()), "UTF-8");
		}

	@Test
	public void RotatesPastTheSizeAndKeepsTheMaximumOfHistoryFiles() throws Exception
		{
		FileRotator Rotator = new FileRotator(new File(Folder.getRoot(), "Name.log").getPath());
		Rotator.MaxLogFileSize = 10;
		Rotator.MaxLogFileRotates = 2;
		// Each string is exactly ten characters, the size limit, so the writes push older text
		// past the two history slots the test asserts on.
		for (int i = 1; i <= 5; i++)
			{
			Rotator.Write("write" + i + "xxxx");
			}
		Rotator.Write("short");
		assertEquals("short" + System.getProperty("line.separator"), Rotator.Read());
		assertEquals("write5xxxx", Contents("Name.1.log"));
		assertEquals("write4xxxx", Contents("Name.2.log"));
		assertFalse(new File(Folder.getRoot(), "Name.3.log").exists());
		}
	}

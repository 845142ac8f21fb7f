package com.caltadex.web.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Test;

import com.jcraft.jsch.ChannelSftp.LsEntry;

/** Upload, list, download and delete against an SFTP server on loopback (Apache MINA SSHD), its host key in known_hosts. */
public class SFTPUtilTest {

	@Test
	public void uploadListDownloadDelete() throws Exception {
		File dir = Files.createTempDirectory("sftp").toFile();
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
		keys.setAlgorithm(KeyUtils.EC_ALGORITHM);
		sshd.setKeyPairProvider(keys);
		sshd.setPasswordAuthenticator((user, password, session) -> "demo".equals(user) && "secret".equals(password));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(new File(dir, "root").toPath()));
		new File(dir, "root").mkdirs();
		sshd.start();
		String home = System.getProperty("user.home");
		SFTPUtil sftp = null;
		try {
			KeyPair hostKey = keys.loadKeys(null).iterator().next();
			new File(dir, ".ssh").mkdirs();
			Files.writeString(new File(dir, ".ssh/known_hosts").toPath(), "[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n");
			System.setProperty("user.home", dir.getPath());
			try {
				SFTPUtil.newClient("sftp://demo:wrong@127.0.0.1:" + sshd.getPort()).login();
				fail("wrong password logged in");
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith("err:Auth fail"));
			}
			sftp = SFTPUtil.newClient("sftp://demo:secret@127.0.0.1:" + sshd.getPort()).login();
			File local = new File(dir, "b.txt");
			Files.writeString(local.toPath(), "second");
			assertTrue(sftp.upload("/in/day1", "a.txt", new ByteArrayInputStream("first".getBytes(StandardCharsets.UTF_8))));
			assertTrue(sftp.upload("/in/day1", local));
			List<String> names = new ArrayList<>();
			for (Object e : sftp.getSftp().ls("/in/day1")) {
				names.add(((LsEntry) e).getFilename());
			}
			assertTrue(names.toString(), names.containsAll(List.of("a.txt", "b.txt")));
			assertTrue(sftp.downloadFile("/in/day1/a.txt", new File(dir, "a.copy").getPath()));
			assertEquals("first", Files.readString(new File(dir, "a.copy").toPath()));
			sftp.getSftp().rm("/in/day1/a.txt");
			assertFalse(new File(dir, "root/in/day1/a.txt").exists());
			assertFalse(sftp.downloadFile("/in/day1/a.txt", new File(dir, "a.copy").getPath()));
		} finally {
			System.setProperty("user.home", home);
			if (sftp != null) {
				sftp.logout();
			}
			sshd.stop();
		}
	}
}

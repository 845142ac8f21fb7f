package com.caltadex.web.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Host name, IPv4 addresses and network cards (MAC:name) of this machine. */
public class MachineMacUtilTest {

	@Test
	public void hostAddressesAndMacs() {
		assertFalse(MachineMacUtil.getLocalHostName().isEmpty());
		List<String> ips = MachineMacUtil.getLocalIPAddress();
		assertFalse(ips.isEmpty());
		for (String ip : ips) {
			assertTrue(ip, ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
		}
		List<String> macs = MachineMacUtil.getLocalMacList();
		assertFalse(macs.isEmpty());
		for (String mac : macs) {
			// The format is MAC:name, with six upper-case hex pairs joined by '-'. The MAC part
			// may be empty, leaving ":name".
			assertTrue(mac, mac.matches("([0-9A-F]{2}(-[0-9A-F]{2}){5})?:.+"));
		}
		// the loopback card has no hardware address
		String[] lo = MachineMacUtil.getMacInfoByHostIp("127.0.0.1");
		// Index 0 is the MAC, empty here; index 1 must still be non-empty.
		assertEquals("", lo[0]);
		assertFalse(lo[1].isEmpty());
	}
}

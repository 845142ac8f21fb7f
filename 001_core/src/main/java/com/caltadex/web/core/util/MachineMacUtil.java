/*
 * Finds this machine's MAC addresses. It resolves the local host name to its IPv4 addresses, then
 * looks up the network interface bound to each address. Each hardware address is formatted as
 * upper-case hex pairs joined by "-" and paired with the interface's display name. getLocalMacList
 * chains these steps and drops duplicate entries. Failures are printed and produce fallback
 * values: "localhost", an empty list, or empty strings.
 */
package com.caltadex.web.core.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主要功能是用来获取当前机器的mac地址
 */
public class MachineMacUtil {
	/**
	 * 获取本机的主机名
	 */
	public static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// Reached only when the host name cannot be resolved.
		return "localhost";
	}

	/**
	 * 通过主机名获得本机在当前网络下的IP
	 */
	public static List<String> getLocalIPAddress() {
		try {
			return getMachineIPAddress(getLocalHostName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过主机名获得本机在当前网络下的IP
	 * 
	 * @param hostName
	 *            主机名
	 */
	public static List<String> getMachineIPAddress(String hostName) {
		List<String> allIps = new ArrayList<String>();
		try {
			InetAddress[] inetAdds = InetAddress.getAllByName(hostName);
			for (InetAddress inetAdd : inetAdds) {
				// Keeps only addresses with four dot-separated parts, which drops IPv6 addresses.
				if (inetAdd.getHostAddress().split("\\.").length == 4) {
					allIps.add(inetAdd.getHostAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allIps;
	}

	/**
	 * 获取当前在线的网络适配器的MAC地址(去重处理)
	 */
	public static List<String> getLocalMacList() {
		List<String> macList = new ArrayList<String>();
		for (String ip : getLocalIPAddress()) {
			String[] mac = getMacInfoByHostIp(ip);
			// Each entry has the form "MAC:displayName". An address with no matching interface
			// gives just ":".
			String s = mac[0] + ":" + mac[1];
			// Addresses on the same adapter produce the same string, so that adapter is listed
			// once.
			if (macList.contains(s)) {
				continue;
			} else {
				macList.add(s);
			}
		}
		return macList;
	}

	/**
	 * 通过IP 获取MAC地址
	 * 
	 * @return String[](mac,name)
	 */
	public static String[] getMacInfoByHostIp(String hostIp) {
		String[] cardInfo = { "", "" };
		String mac = "";
		StringBuffer sb = new StringBuffer();
		String netCardName = "";
		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress
					.getByName(hostIp));
			if (ni == null) {
				return cardInfo;
			}
			byte[] macs = ni.getHardwareAddress();
			netCardName = ni.getDisplayName();
			// 回环等网卡没有硬件地址
			if (macs == null) {
				macs = new byte[0];
			}
			for (int i = 0; i < macs.length; i++) {
				// Masking with 0xFF removes the sign of the byte: byte -1 gives "ff", and byte 10
				// gives "a", padded below to "0a".
				mac = Integer.toHexString(macs[i] & 0xFF);
				if (mac.length() == 1) {
					mac = '0' + mac;
				}
				sb.append(mac + "-");
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		mac = sb.toString().toUpperCase();
		// Removes the trailing "-". When no bytes were read the string stays empty.
		if (mac.length() > 1) {
			mac = mac.substring(0, mac.length() - 1);
		}
		cardInfo[0] = mac;
		cardInfo[1] = netCardName;
		return cardInfo;
	}

}

/* Stand-in for the framework com.caltadex.core (not in the tree): scans APP_BASE_LOCATION/jsp/** for pages, their <title> and the *.do URLs they call. */
package com.caltadex.core.smart;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.caltadex.core.Const;
import com.caltadex.core.privilege.JspPrivilege;
import com.caltadex.core.privilege.JspPrivilegeManager;

public class SmartJspResource {
	private static final Pattern TITLE = Pattern.compile("<title>\\s*([^<]*?)\\s*</title>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ACTION = Pattern.compile("[\\w\\-/]+\\.do");

	public void scan() throws IOException {
		Map<String, LinkedList<JspPrivilege>> maps = new LinkedHashMap<String, LinkedList<JspPrivilege>>();
		Path root = Paths.get(Const.APP_BASE_LOCATION, "jsp");
		if (Files.isDirectory(root)) {
			try (Stream<Path> files = Files.walk(root)) {
				for (Path f : (Iterable<Path>) files.sorted()::iterator) {
					if (!f.toString().endsWith(".jsp")) {
						continue;
					}
					String rel = root.relativize(f).toString().replace('\\', '/');
					String module = rel.contains("/") ? rel.substring(0, rel.indexOf('/')) : "";
					String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
					Matcher t = TITLE.matcher(text);
					List<String> actions = new ArrayList<String>();
					for (Matcher a = ACTION.matcher(text); a.find();) {
						String url = a.group().startsWith("/") ? a.group() : "/" + a.group();
						if (!actions.contains(url)) {
							actions.add(url);
						}
					}
					maps.computeIfAbsent(module, k -> new LinkedList<JspPrivilege>())
							.add(new JspPrivilege("/jsp/" + rel, t.find() ? t.group(1) : null, actions));
				}
			}
		}
		JspPrivilegeManager.setJspPrivilegeMaps(maps);
	}
}

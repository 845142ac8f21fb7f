package com.caltadex.web.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩目录
 */
public class ZipUtil {

	/**
	 * 把目录下的全部文件压缩为 folderPath + ".zip", 条目名为相对该目录的路径
	 */
	public static void zip(String folderPath) throws IOException {
		Path root = Paths.get(folderPath);
		List<Path> files;
		try (Stream<Path> s = Files.walk(root)) {
			// Only regular files are kept, so empty directories do not appear in the archive.
			files = s.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(folderPath + ".zip"))) {
			for (Path f : files) {
				// Entry names use '/' whatever the platform separator is; for example, sub\a.txt
				// on Windows becomes sub/a.txt.
				zos.putNextEntry(new ZipEntry(root.relativize(f).toString().replace(File.separatorChar, '/')));
				Files.copy(f, zos);
				zos.closeEntry();
			}
		}
	}
}

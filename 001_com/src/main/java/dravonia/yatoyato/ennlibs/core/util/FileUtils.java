/*
 * Walks a directory tree recursively. It either collects every non-directory entry into a list,
 * optionally narrowed by a FileFilter, or deletes everything below a directory and then the
 * directory itself.
 */
package dravonia.yatoyato.ennlibs.core.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {

	private static final String TAG = FileUtils.class.getSimpleName();

	private FileUtils() {
		// 使用禁止
	}

	/**
	 * 指定したディレクトリ下にあるファイルを全てListに収めて返す。
	 *
	 * @param startDir ディレクトリ
	 * @return 指定したディレクトリ以下の全てのファイル
	 */
	public static List<File> getAllFiles(File startDir) {
		List<File> files = new LinkedList<File>();
		// listFiles gives null when startDir is not a readable directory, which yields an empty
		// list; directories are descended into but never added.
		File[] findFiles = startDir.listFiles();
		if (findFiles != null) {
			for (File file : findFiles) {
				if (file.isDirectory()) {
					files.addAll(getAllFiles(file));
				} else {
					files.add(file);
				}
			}
		}
		return files;
	}

	/**
	 * 指定したディレクトリ下にあるファイル、及び指定したタイプファイルを全てListに収めて返す。
	 *
	 * @param startDir ディレクトリ
	 * @return 指定したディレクトリ以下の全ての特定のタイプのファイル
	 */
	public static List<File> getAllFiles(File startDir, FileFilter filter) {
		// The filter is applied only to files; a null filter keeps the whole list.
		List<File> files = getAllFiles(startDir);
		if (filter != null) {
			for (Iterator<File> iterator = files.iterator(); iterator.hasNext(); ) {
				File file = iterator.next();
				if (!filter.accept(file)) {
					iterator.remove();
				}
			}
		}
		return files;
	}

	/**
	 * 特定のフォルダ配下の中身全てを再帰的に削除する。
	 *
	 * @param startDir 削除するfileのあるフォルダ
	 */
	public static void deleteAllFiles(File startDir) {
		File[] files = startDir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children are removed before their directory because File.delete does not remove
				// a non-empty directory; delete results are ignored, and a plain file passed as
				// startDir is just deleted at the end.
				deleteAllFiles(file);
			} else {
				file.delete();
			}
		}
		startDir.delete();
	}
}

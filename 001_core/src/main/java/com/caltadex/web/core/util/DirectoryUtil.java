/*
 * Scans folders on disk to build flat lists of DirTreeItem nodes for a tree view, and offers
 * helpers to list, delete and locate files under the application's base location. getDirectoryTree
 * clears the shared lists, lets refreshDirectory fill them recursively, then turns each collected
 * path into an item whose pid is its parent path and whose icon comes from getIconCls. The lists
 * are instance state reached through getInstance, so they hold the results of the last scan. Each
 * scanner skips any path containing ".svn".
 */
package com.caltadex.web.core.util;

import com.caltadex.web.core.Constants;
import com.caltadex.web.core.bean.DirTreeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds scan results in instance lists; getDirectoryTree is synchronized so its calls through
 * the shared instance do not overwrite each other's results.
 */
public class DirectoryUtil {
	private static DirectoryUtil instance = null;
	
	private List<String> filelist=new ArrayList<String>();
	private List<String> dirlist=new ArrayList<String>();
	public static DirectoryUtil getInstance(){
		if(instance == null){
			instance = new DirectoryUtil();
		}
		return instance;
	}
	public void reset(){
		this.filelist.clear();
		this.dirlist.clear();
	}
	
	public List<String> getFilelist() {
		return filelist;
	}
	public void setFilelist(List<String> filelist) {
		this.filelist = filelist;
	}
	public List<String> getDirlist() {
		return dirlist;
	}
	public void setDirlist(List<String> dirlist) {
		this.dirlist = dirlist;
	}
	
	/**
	 * Turns separators into "/" and drops the first character, so "/docs/a.txt" gives
	 * "docs/a.txt"; a path of one character or less gives "".
	 */
	public String dirPathToUrl(String dirPath){
		dirPath = dirPath.replace(File.separator, "/");
		if(dirPath.length() > 1){
			return dirPath.substring(1);
		}
		return "";
	}
	/**
	 * Returns the text after the last File.separator, so "/docs/a.txt" gives "a.txt" where the
	 * separator is "/"; a path without one gives "".
	 */
	public String dirPathToName(String dirPath,String splitPattern){
		if(dirPath.lastIndexOf(File.separator) > -1){
			return dirPath.substring(dirPath.lastIndexOf(File.separator) + 1);
		}
		return "";
	}
	/**
	 * Returns true as soon as any filter occurs anywhere in the name; an empty filter array gives
	 * false.
	 */
	public boolean checkValid(String[] filters,String fileFullName){
		for (int i = 0; i < filters.length; i++) {
			if(fileFullName.contains(filters[i])){
				return true;
			}
		}
		return false;
	}
	
	public synchronized List<DirTreeItem> getDirectoryTree(String rootName,String folderName, String filter){
		//每次重置
		this.reset();
		
		folderName = folderName.replace(File.separator, "/");
		File tmpFile = new File(folderName);//定义的绝对路径 目录
        if(!tmpFile.exists()){//如果没有此目录，则创建
        	tmpFile.mkdirs();
        }
        List<DirTreeItem> dirTree = new ArrayList<DirTreeItem>();
        DirTreeItem dirRootItem = new DirTreeItem();
        folderName = folderName.replace(File.separator, "/");
        dirRootItem.setId(tmpFile.getPath().replace(File.separator, "/"));
        dirRootItem.setPath(dirRootItem.getId());
        dirRootItem.setUrl(dirRootItem.getId());
        dirRootItem.setText(rootName);
        dirTree.add(dirRootItem);
    	
    	//返回指定的目录树
        List<String> filters = Arrays.asList(filter.toLowerCase().split(";"));
        // The filter is lowercased and split on ';', so entries must include the dot: ".PDF;.doc"
        // matches the suffixes ".pdf" and ".doc".
        if(!this.refreshDirectory(folderName)){
        	System.out.println("目录 "+ folderName +" 没有子目录和文件，或扫描出错");
        }else{
        	for(int i=0; i<filelist.size(); i++){ 
                DirTreeItem item = new DirTreeItem();
          	    String dirPath = filelist.get(i);
          	    dirPath = dirPath.replace(File.separator, "/");
          	    String suffix = "";
          	    // A suffix is taken only when a dot comes after the name's first character and the
          	    // path is not a folder, so "/r/a/Report.PDF" gives ".pdf", while "/r/a/.hidden"
          	    // and folders keep "".
          	    if(dirPath.lastIndexOf(".") > dirPath.lastIndexOf("/") + 1 && !new File(dirPath).isDirectory()){
	          	    suffix = dirPath.substring(dirPath.lastIndexOf(".")).toLowerCase();
          	    }
          	    // Items with no suffix, every folder among them, always pass; the rest pass only
          	    // when their lowercased suffix is one of the filters.
          	    if(filter.isEmpty() || filters.isEmpty() || suffix.isEmpty() || filters.contains(suffix)){
	          	    item.setPath(dirPath);
	          	    item.setIconCls(getIconCls(suffix));
	          	    // The URL is the path with the scanned folder text removed; pid is everything
	          	    // before the last "/", which links the item to its parent folder's id.
	          	    item.setUrl(dirPath.replace(folderName, ""));
	          	    item.setId(dirPath);
	          	    item.setPid(dirPath.substring(0,dirPath.lastIndexOf("/")));
	          	    dirPath = item.getId();
	          	    item.setText(new File(dirPath).getName());
	          	    dirTree.add(item);
          	    }
            } 
        }
        return dirTree;
	}
	
	/**
	 * 只获取文件
	 * @param path
	 * @return
	 */
	public static List<String> getFilesUnderFolder(String path){
		return getFilesUnderFolder(path, false);
	}
	
	/**
	 * 获取文件夹下的所有文件或文件夹
	 *
	 * @param path 根路径
	 * @return
	 */
	public static List<String> getFilesUnderFolder(String path,boolean isDir){
		// Lists one level only; isDir chooses folders (true) or files (false), and a folder that
		// cannot be listed gives an empty list.
		List<String> tmpfiles = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		//空文件夹
		if(files == null){
			return tmpfiles;
		}
		for (int i = 0; i < files.length; i++) {
			if(files[i].getAbsolutePath().indexOf(".svn")<0 && (files[i].isDirectory() == isDir)){
				tmpfiles.add(files[i].getAbsolutePath());
			}
		}
		return tmpfiles;
	}
	
    /**
     * Scans depth first: each subfolder's contents are added before the subfolder itself, and this
     * level's files come after all of its folders. For a root holding folder A, which holds f1,
     * and file g, filelist becomes [A/f1, A, g]. getDirectoryTree sees only the top call's result;
     * nested results are ignored.
     */
    public boolean refreshDirectory(String path){   
      File dir=new File(path);//定义的绝对路径 目录
      File[] files=dir.listFiles();//得到目录的文件
      if(files==null){
    	  return false;
      }
      for(int i=0;i<files.length;i++){   
        if(files[i].getAbsolutePath().indexOf(".svn")<0 && files[i].isDirectory()){  
          dirlist.add(files[i].getAbsolutePath()); //目录文件夹单独保存
          refreshDirectory(files[i].getAbsolutePath());
          filelist.add(files[i].getAbsolutePath());  
        }   
      }   
      for(int i=0;i<files.length;i++){   
          if(files[i].getAbsolutePath().indexOf(".svn")<0 && !files[i].isDirectory()){  
            filelist.add(files[i].getAbsolutePath());
          }   
        }
      return true;
    }   
    
    /**
     * 删除指定目录下符合规则的文件
     * @param dirPath 要被清理的目录
     * @param fileNameParttern 指定文件名称或规则
     * @return
     */
    public String deleteFiles(String dirPath, String fileNameParttern){
    	// A '*' after the first character cuts the pattern to its prefix, so "log*.txt" becomes
    	// "log"; a leading '*' is kept and matched as a plain character.
    	if(fileNameParttern.indexOf("*") > 0){
    		fileNameParttern = fileNameParttern.substring(0, fileNameParttern.indexOf("*"));
    	}
    	try {
	    	File[] files = new File(dirPath).listFiles();//定义的绝对路径 目录
	    	for (File tmpFile : files) {
	    		String fileFullName = tmpFile.getAbsolutePath();
        		// Matches the pattern anywhere in the file name; a failed delete is ignored.
        		if(tmpFile.getName().indexOf(fileNameParttern) > -1){
        			tmpFile.delete();
        		}
			}
    	} catch (Exception e) {
    		return e.getMessage();
        }
    	return Constants.SUCCESS;
    }
    /**
     * 单独删除指定文件
     * @param fileFullNames
     * @return
     */
    public String deleteFiles(String[] fileFullNames){
    	// Missing files are skipped. The first failed delete stops the loop and is reported; files
    	// deleted before it stay deleted.
    	try {
			for (String fileFullName : fileFullNames) {
				File _file = new File(fileFullName);
				if(_file.exists()){
					//文件还存在，删除
					if(!_file.delete()){
						return "删除文件:" + fileFullName + " 失败";
					}
				}
			}
		} catch (Exception e) {
    		return e.getMessage();
        }
    	return Constants.SUCCESS;
    }
	public static String getWebRootPath(){
		return Constants.APP_BASE_LOCATION;
	}
	
	public static String getFolderPath(String folderName) {
		String appRootPath = Constants.APP_BASE_LOCATION;
		// One trailing separator is dropped so "-1" and "-2" climb one or two folders: with base
		// "/srv/app/", "-1" gives "/srv/" and "-2" gives "/". Any other name is appended to the
		// untrimmed base, so "upload" gives "/srv/app/upload/".
		if(appRootPath.lastIndexOf(File.separator) == appRootPath.length() - 1){
			appRootPath = appRootPath.substring(0,appRootPath.lastIndexOf(File.separator));
		}
		if(folderName.equalsIgnoreCase("-1")){
			appRootPath = appRootPath.substring(0, appRootPath.lastIndexOf(File.separator));
		}else if(folderName.equalsIgnoreCase("-2")){
			appRootPath = appRootPath.substring(0, appRootPath.lastIndexOf(File.separator));
			appRootPath = appRootPath.substring(0, appRootPath.lastIndexOf(File.separator));
		}else{
			appRootPath = Constants.APP_BASE_LOCATION + folderName;
		}
		return appRootPath.replace("/", File.separator) + File.separator;
	}

	/**
	 * Maps a suffix that includes its dot to a class name, so ".pdf" gives "icon-pdf"; an empty
	 * suffix stands for a folder.
	 */
	public static String getIconCls(String suffix){
		if(suffix.isEmpty()){
			return "icon-folder";
		}
		return "icon-" + suffix.substring(1);
	}
}

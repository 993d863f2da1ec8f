package com.obbebex.android.hermione.utils;

import android.os.Handler;
import android.os.Message;

import com.obbebex.android.hermione.common.GlobalVars;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Stack;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

@SuppressWarnings({ "unused", "resource" })
public class CompressionUtil {

    // Only the System.out copy depends on this flag; debug() always passes text to Log.e.
    private static boolean debug = false; // 프로젝트 테스트용 플레그

    /**
     * <code>unzip(srcZipFile, Charset.defaultCharset().name())</code>를 호출한다.
     * @param srcZipFile 압축파일(File)
     * @see #unzip(File, String)
     */
    public void unzip(File srcZipFile) throws IOException {
        unzip(srcZipFile, Charset.defaultCharset().name());
    }

    /**
     * <code>unzip(srcZipFile, srcZipFile.getParentFile(), encode)</code>를 호출한다.
     * @param srcZipFile 압축 파일(File)
     * @param encode 한글이름 파일에 대한 인코딩(String)
     * @see #unzip(File, File, String)
     */
    public void unzip(File srcZipFile, String encode) throws IOException {
        unzip(srcZipFile, srcZipFile.getParentFile(), encode);
    }

    /**
     * <code>unzip(srcZipFile, destDir, Charset.defaultCharset().name())</code>를 호출한다.
     * @param srcZipFile 압축 파일(File)
     * @param destDir 압축을 풀 위치(File)
     * @see #unzip(File, File, String)
     */
    public void unzip(File srcZipFile, File destDir) throws IOException {
        unzip(new FileInputStream(srcZipFile), destDir, Charset.defaultCharset().name());
    }

    /**
     * <code>unzip(new FileInputStream(srcZipFile), destDir, encode)</code>를 호출한다.
     * @param srcZipFile 압축 파일(File)
     * @param destDir 압축을 풀 위치(File)
     * @param encode 파일 이름 인코딩(String)
     * @see #unzip(InputStream, File, String)
     */
    public void unzip(File srcZipFile, File destDir, String encode) throws IOException {
        unzip(new FileInputStream(srcZipFile), destDir, encode);
    }

    /**
     * <code>unzip(srcZipInputStream, destDir, Charset.defaultCharset().name())</code>를 호출한다.
     * @param srcZipInputStream 압축 입력 스트림(InputStream)
     * @param destDir 압축을 풀 위치(File)
     * @see #unzip(InputStream, File, String)
     */
    public void unzip(InputStream srcZipInputStream, File destDir) throws IOException {
        unzip(srcZipInputStream, destDir, Charset.defaultCharset().name());
    }

    /**
     * 입력 스트림(<code>InputStream</code>) 데이터 압축을 푼다.<br>
     * 인코딩 문제가 발생 할 경우 인코딩을 체크해야한다.
     * @param srcZipInputStream 압츅 입력 스트림(InputStream)
     * @param destDir 압축을 풀 위치(File)
     * @param encode 파일 이름 인코딩(String)
     * @throws IOException 쓰기 실패하거나, 스트림이 닫혀있는 경우
     * @see java.nio.charset.Charset
     * @see java.io.InputStream
     * @see java.io.OutputStream
     */
    public void unzip(InputStream srcZipInputStream, File destDir, String encode) throws IOException {
        byte[] buffer = new byte[8192];
        ensureDestDir(destDir);

        // The false argument turns off Unicode extra fields, so names are decoded with encode
        // only.
        ZipArchiveInputStream zipinputstream = new ZipArchiveInputStream(srcZipInputStream, encode, false);
        ZipArchiveEntry zipentry = null;

        try {
        while ((zipentry = zipinputstream.getNextZipEntry()) != null) {
            String name = zipentry.getName();
            // Everything up to the first "/" is dropped, so "root/a/b.txt" is written as "a/b.txt"
            // and the archive's top folder vanishes.
            if (name.contains("/")) {
                name = name.substring(name.indexOf("/") + 1, name.length());
            }
            // Throws for an entry that resolves outside destDir; files already written for earlier
            // entries stay on disk.
            File targetFile = resolveEntryFile(destDir, name);
            debug("destDir : " + destDir);
            debug("name : " + name);
            debug("target : " + targetFile);

            if (zipentry.isDirectory()) {
                ensureDestDir(targetFile);
            } else {
                ensureDestDir(targetFile.getParentFile());
                targetFile.createNewFile();
                BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(targetFile));
                int len = 0;

                try {
                // read() returns -1 at the end of the current entry, not the archive, so each file
                // gets only its own bytes.
                while ((len = zipinputstream.read(buffer)) >= 0) {
                    output.write(buffer, 0, len);
                }
                } finally {
                output.close();
                }

                debug("file : " + name);
            }
        }
        } finally {
        // Closing this also closes srcZipInputStream, including the stream opened by the File
        // overloads.
        zipinputstream.close();
        }
    }
    // Returns the names written for file entries, with renamed names in place of clashing ones;
    // directories are not listed.
    public ArrayList unzip(InputStream srcZipInputStream, File destDir,Handler mAsyncRestoreHandle, long size, int progress, int progress_max, String profile) throws IOException {
        ArrayList profileList = new ArrayList();

    	String encode = Charset.defaultCharset().name();
        byte[] buffer = new byte[DEFINE.FRAME_LENGTH];
        Log.e("TimeCheck","destDir:"+destDir.getAbsolutePath());
        ensureDestDir(destDir);

        ZipArchiveInputStream zipinputstream = new ZipArchiveInputStream(srcZipInputStream, encode, false);
        ZipArchiveEntry zipentry = null;
        // Counts across all entries, so the percentage covers the whole archive rather than one
        // file.
        long currentRead = 0;
        try {
        while ((zipentry = zipinputstream.getNextZipEntry()) != null) {
            String name = zipentry.getName();
            File targetFile = resolveEntryFile(destDir, name);
            if (zipentry.isDirectory()) {
                ensureDestDir(targetFile);
            } else {
                // Only a clash with a name other than profile is renamed; a file named profile is
                // overwritten at the next lines.
                if(targetFile.exists() && !profile.equals(targetFile.getName())){
                	Log.e("TimeCheck","target.exists():"+targetFile.exists()+" targetName:"+targetFile.getName() + "  profile:"+profile);

                    // 같은 이름의 파일이 있으면 "이름(n).확장자" 형태로 새 이름을 만든다.
                    String targetFileName = targetFile.getName();
                    // The part from the last dot is taken as the extension, e.g. ".txt" from
                    // "data.txt".
                    int extIdx = targetFileName.lastIndexOf(".");
                    String targetFileNameEXT = extIdx > 0 ? targetFileName.substring(extIdx) : "";
                    String newFileName = "";
                    String temp = "";
                    int checkNum=1;
                    while(targetFile.exists()){
                    	// After the first pass the name already ends in "(n)" plus extension,
                    	// both stripped: "data.txt" -> "data(1).txt" -> "data(2).txt".
                    	if(checkNum>1){
                    		temp = targetFileName.substring(0, targetFileName.length()-targetFileNameEXT.length()-String.valueOf(checkNum-1).length()-2);
                    	}else{
                    		temp = targetFileName.substring(0, targetFileName.length()-targetFileNameEXT.length());
                    	}
                    	 newFileName = temp+"("+checkNum+")"+targetFileNameEXT;
                    	 targetFileName = newFileName;
                    	 // Renamed files are placed directly in destDir, not in the entry's
                    	 // subdirectory.
                    	 targetFile = new File(destDir,newFileName);
                         checkNum++;
                    }
                    // Updates name so the returned list holds the name actually written.
                    name = targetFile.getName();
                    Log.e("TimeCheck","New FileName:"+name);
                }
                targetFile.createNewFile();
                BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(targetFile));

                int len = 0;
                int updateFrequency=0;
                try {
                while ((len = zipinputstream.read(buffer)) >= 0) {
                    output.write(buffer, 0, len);


                    currentRead += len;
                    // byte to Kbyte
                    if(++updateFrequency>40){
                    	Message msg = new Message();
                    	msg.what = 0;
                    	// Example: 512 KB read of size 2048 KB shows "25.00%".
                    	msg.obj = "Import progressing...\n"+progress+" / "+progress_max+"\n"+String.format("%.2f", (currentRead/1024.f)/(double)(size/1024.f)*100)+"%";
                        mAsyncRestoreHandle.sendMessage(msg);
                        updateFrequency=0;
                    }
                }
                } finally {
                output.close();
                }
                profileList.add(name);

                debug("file : " + name);
            }
        }
        } finally {
        zipinputstream.close();
        }
        return profileList;
    }
    /**
     * 디렉토리가 존재하지 않을경우 디렉토리를 생성한다.
     * @param destFile 디렉토리
     * @throws IOException 디렉토리 생성 실패
     */
    private void ensureDestDir(File destFile) throws IOException {
        // Nothing happens when the path already exists, even if it is a plain file.
        if (!destFile.exists()) {
            destFile.mkdirs();
            debug("dir  : " + destFile);
        }
    }

    /**
     * 압축 항목 이름으로 destDir 아래의 파일을 만든다.
     * @param destDir 압축을 풀 위치
     * @param name 압축 항목 이름
     * @return 대상 파일
     * @throws IOException 항목이 destDir 밖을 가리키는 경우
     */
    private File resolveEntryFile(File destDir, String name) throws IOException {
        File targetFile = new File(destDir, name);
        String basePath = destDir.getCanonicalPath();
        // Canonical paths resolve ".." and symbolic links before the check.
        String targetPath = targetFile.getCanonicalPath();
        // The trailing separator keeps "/out2/x" from passing a check against base "/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // A target equal to destDir itself is accepted.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return targetFile;
    }



    /**
     * 소스 파일이나 디렉토리를 zip파일로 압축한다.<br>
     * 압축된 파일은 소스 파일과 같은 위치에 파일명.zip으로 생성된다.<br>
     * <code>zip(srcFile, Charset.defaultCharset().name(), true)</code>를 호출한다.
     * @param srcFile 소스파일 또는 디렉토리
     * @throws IOException io 오류
     */
    public void zip(File srcFile) throws IOException {
        zip(srcFile, Charset.defaultCharset().name(), true);
    }

    /**
     * 소스 파일이나 디렉토리를 zip파일로 압축한다.<br>
     * 압축된 파일은 소스 파일과 같은 위치에 파일명.zip으로 생성된다.<br>
     * <code>zip(srcFile, Charset.defaultCharset().name(), includeRootDir)</code>를 호출한다.
     * @param srcFile 소스파일 또는 디렉토리
     * @param includeRootDir 루트폴더 포함 여부
     * @throws IOException io 오류
     */
    public void zip(File srcFile, boolean includeRootDir) throws IOException {
        zip(srcFile, Charset.defaultCharset().name(), includeRootDir);
    }

    /**
     * 소스 파일이나 디렉토리를 zip파일로 압축한다.<br>
     * 압축된 파일은 소스 파일과 같은 위치에 파일명.zip으로 생성된다.<br>
     * <code>zip(srcFile, srcFile.getParentFile(), charset, includeRootDir)</code>를 호출한다.<br>
     * @param srcFile 소스파일 또는 디렉토리
     * @param charset 인코딩 문자열
     * @throws IOException io 오류
     */
    public void zip(File srcFile, String charset, boolean includeRootDir) throws IOException {
        zip(srcFile, srcFile.getParentFile(), charset, includeRootDir);
    }

    /**
     * 소스 파일이나 디렉토리를 zip으로 압축해 출력 스트림에 쓴다.<br>
     * <code>zip(srcFile, out, Charset.defaultCharset().name(), true)</code>를 호출한다.
     * @param srcFile 소스파일 또는 디렉토리
     * @param out zip 데이터를 쓸 출력 스트림
     * @throws IOException io 오류
     */
    public void zip(File srcFile, OutputStream out) throws IOException {
        zip(srcFile, out, Charset.defaultCharset().name(), true);
    }

    /**
     * 소스 파일이나 디렉토리를 zip파일로 압축한다.<br>
     * 압축된 파일은 destDir 위치에 파일명.zip으로 생성된다.<br>
     * <code>zip(srcFile, new FileOutputStream(zipFile), charset, includeRootDir)</code>를 호출한다.
     * @param srcFile 소스파일 또는 디렉토리
     * @param destDir 생성될 zip 파일 위치
     * @param charset 인코딩 문자열
     * @throws IOException io 오류
     */
    public void zip(File srcFile, File destDir, String charset, boolean includeRootDir) throws IOException {
        // Example: "report.txt" gives "report.zip", a directory "photos" gives "photos.zip", and
        // ".hidden" keeps its full name because idx must be above 0.
        String name = srcFile.getName();
        if (!srcFile.isDirectory()) {
            int idx = name.lastIndexOf(".");
            if (idx > 0) {
                name = name.substring(0, idx);
            }
        }
        name += ".zip";

        ensureDestDir(destDir);
        File zipFile = new File(destDir, name);

        if (!zipFile.exists())
            zipFile.createNewFile();

        zip(srcFile, new FileOutputStream(zipFile), charset, includeRootDir);
    }
    public String zipMultiFile(File[] srcFiles, File destDir, String srcProfileName, byte[] infoHeader,int progress, int progress_max,Handler mAsyncBackupHandle) throws IOException {
    	// Existing names are stepped as "p.hcb" -> "p(1).hcb" -> "p(2).hcb".
    	String name = srcProfileName+".hcb";
        ensureDestDir(destDir);
        File zipFile = new File(destDir, name);
        if (zipFile.exists()){
        	String temp="";
        	int checkNum=1;
        	String newFileName="";
          while (zipFile.exists()) {
        	  	if(checkNum>1){
              		temp = name.substring(0, name.length()-7);
              	}else{
              		temp = name.substring(0, name.length()-4);
              	}
              	newFileName = temp+"("+checkNum+").hcb";
              	name = newFileName;
              	zipFile = new File(destDir, name);
                checkNum++;
          }

        }

        zipFile.createNewFile();
        FileOutputStream out = new FileOutputStream(zipFile);
        ZipArchiveOutputStream zos = null;
        try {

    	// The file starts with the raw infoHeader bytes, and the zip data follows them, so readers
    	// must skip infoHeader.length bytes first.
    	out.write(infoHeader);
        zos = new ZipArchiveOutputStream(out);
        // Level 0 stores the data without shrinking it.
        zos.setLevel(0);//압축 하지 않음.
        zos.setEncoding(Charset.defaultCharset().name());

        byte[] buffer = new byte[DEFINE.FRAME_LENGTH];
        Stack<File> stack = new Stack<File>();
        File start = null;
        long totalLength = 0;
        if (srcFiles.length > 0) {
            start = srcFiles[0] != null ? srcFiles[0].getParentFile() : null;
            for(int i =0; i<srcFiles.length;i++){
            	// Null slots are skipped; totalLength sums only the files that are stacked, as the
            	// progress divisor.
            	if(srcFiles[i]==null){
                    debug("filesToZip[" + i + "]  : null ");
                }else{
                	debug("filesToZip["+srcFiles[i]+"]  : " + srcFiles[i].getAbsolutePath());
                	totalLength = totalLength+srcFiles[i].length();
                	stack.push(srcFiles[i]);
                    start = srcFiles[i].getParentFile();
                }
            }

        }
        long currentRead=0;
        // The stack pops in reverse, so the last array element is written first.
        while (!stack.isEmpty()) {
        	File f = stack.pop();
        	debug("f  : " + f.getName());
            // Entries use the bare file name, so all files land at the archive root and same-named
            // files give duplicate entries.
            String path = f.getName();
            // Directories are neither recursed into nor given an entry.
            if (!f.isDirectory()) {
                debug("file : " + path);
                ZipArchiveEntry zae = new ZipArchiveEntry(path);
                zos.putArchiveEntry(zae);
                FileInputStream is = new FileInputStream(f);
                try {
                int len = 0;
                int updateFrequency=0;

                while ((len = is.read(buffer, 0, buffer.length)) >= 0) {
                    zos.write(buffer, 0, len);
                    currentRead += len;
                    // byte to Kbyte
                    if(++updateFrequency>40){
                    Message msg = new Message();
                	msg.what = 0;
                	msg.obj = "Backup progressing...\n"+progress+" / "+progress_max+"\n"+String.format("%.2f", (currentRead/1024.f)/(double)(totalLength/1024.f)*100)+"%";
                    mAsyncBackupHandle.sendMessage(msg);
                        updateFrequency=0;
                    }
                }
                } finally {
                is.close();
                }
                zos.closeArchiveEntry();
            } else {
            	debug("dir  : " + path);
                continue;
            }

        }

        } finally {
            try {
                if (zos != null) {
                    zos.close();
                }
            } finally {
                out.close();
            }
        }

        // Reads the header back only to log it next to infoHeader.
        FileInputStream in = new FileInputStream(zipFile);
		byte[] infoFromBackup = new byte[infoHeader.length];
		in.read(infoFromBackup);
		in.close();
		debug(GlobalVars.byteArrayToHex(infoHeader));
		debug("###############################################################");
		debug(GlobalVars.byteArrayToHex(infoFromBackup));

        return name;

    }
    public String zipSnapFile(File[] srcFiles, File destDir, String srcProfileName) throws IOException {
    	String name = srcProfileName+".hcs";
        ensureDestDir(destDir);
        File zipFile = new File(destDir, name);
        if (zipFile.exists()){
        	String temp="";
        	int checkNum=1;
        	String newFileName="";
          while (zipFile.exists()) {
        	  	if(checkNum>1){
              		temp = name.substring(0, name.length()-7);
              	}else{
              		temp = name.substring(0, name.length()-4);
              	}
              	newFileName = temp+"("+checkNum+").hcs";
              	name = newFileName;
              	zipFile = new File(destDir, name);
                checkNum++;
          }

        }

        zipFile.createNewFile();
        FileOutputStream out = new FileOutputStream(zipFile);

        ZipArchiveOutputStream zos = new ZipArchiveOutputStream(out);
        zos.setLevel(0);//압축 하지 않음.
        zos.setEncoding(Charset.defaultCharset().name());

        byte[] buffer = new byte[DEFINE.FRAME_LENGTH];
        Stack<File> stack = new Stack<File>();
        File start = null;
        long totalLength = 0;
        // start ends up as the parent of the last non-null file, and entry paths are made relative
        // to it.
        if (srcFiles.length > 0) {
            start = srcFiles[0] != null ? srcFiles[0].getParentFile() : null;
            for(int i =0; i<srcFiles.length;i++){
            	if(srcFiles[i]==null){
                    debug("filesToZip[" + i + "]  : null ");
                }else{
                	totalLength = totalLength+srcFiles[i].length();
                	stack.push(srcFiles[i]);
                    start = srcFiles[i].getParentFile();
                }
            }

        }
        while (!stack.isEmpty()) {
        	File f = stack.pop();
            String path = this.toPath(start, f);
            if (f.isDirectory()) {
            	debug("dir  : " + path);
                continue;
            } else {
                ZipArchiveEntry zae = new ZipArchiveEntry(path);
                zos.putArchiveEntry(zae);
                debug("compressing..."+f.getName()+"  length:"+f.length());
                FileInputStream is = new FileInputStream(f);
                int len = 0;
                while ((len = is.read(buffer, 0, buffer.length)) >= 0) {
                    zos.write(buffer, 0, len);

                }
                is.close();
                zos.closeArchiveEntry();
            }
        }

        zos.close();
        out.close();

        return name;
    }

    // This overload does nothing.
    public void zip(File[] srcFiles, OutputStream out, String charset){


    }

    /**
     * 소스 파일이나 디렉토리를 zip으로 압축해 출력 스트림에 쓴다.<br>
     * @param srcFile 소스파일 또는 디렉토리
     * @param out zip 데이터를 쓸 출력 스트림
     * @param charset 인코딩 문자열
     * @param includeRootDir 루트폴더 포함 여부
     * @throws IOException io 오류
     */
    public void zip(File srcFile, OutputStream out, String charset, boolean includeRootDir) throws IOException {
        ZipArchiveOutputStream zos = new ZipArchiveOutputStream(out);
        zos.setEncoding(charset);

        byte[] buffer = new byte[8192];

        Stack<File> stack = new Stack<File>();
        File start = null;
        // With includeRootDir the directory's own name prefixes every entry, because paths are
        // taken relative to its parent.
        if (srcFile.isDirectory()) {
            if (includeRootDir) {
                stack.push(srcFile);
                start = srcFile.getParentFile();
            } else {
                File[] fs = srcFile.listFiles();
                for (int i = 0; i < fs.length; i++) {
                    stack.push(fs[i]);
                }
                start = srcFile;
            }
        } else {
            stack.push(srcFile);
            start = srcFile.getParentFile();
        }

        while (!stack.isEmpty()) {
            File f = stack.pop();
            String path = this.toPath(start, f);
            if (f.isDirectory()) {
                debug("dir  : " + path);
                File[] fs = f.listFiles();
                for (int i = 0; i < fs.length; i++) {
                    // Subdirectories go on top and files to the bottom, so all directories are
                    // walked before any file is written.
                    if (fs[i].isDirectory()) {
                        stack.push(fs[i]);
                    } else {
                        stack.add(0, fs[i]);
                    }
                }
            } else {
                // Only files get entries; an empty directory leaves nothing in the archive.
                debug("file : " + path);
                ZipArchiveEntry zae = new ZipArchiveEntry(path);
                zos.putArchiveEntry(zae);
                FileInputStream is = new FileInputStream(f);
                int len = 0;
                while ((len = is.read(buffer, 0, buffer.length)) >= 0) {
                    zos.write(buffer, 0, len);
                }
                is.close();
                zos.closeArchiveEntry();
            }
        }

        // Closing zos also closes out.
        zos.close();
    }

    // f must lie under start. Example: start "/sdcard/a", f "/sdcard/a/b/c.txt" gives "b/c.txt"; a
    // directory gets a trailing "/".
    private String toPath(File start, File f) {
        String path = f.getAbsolutePath()
                .substring(start.getAbsolutePath().length());
        path = path.replace(File.separatorChar, '/');
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (f.isDirectory() && !path.endsWith("/")) {
            path += "/";
        }
        return path;
    }

    private static void debug(String text) {
        if(debug)
            System.out.println(text);

        Log.e("TimeCheck",text);
    }

}

/*
 * Packs a file or directory tree, or a given list of files, into a zip written after
 * caller-supplied prefix bytes, and unpacks a zip stream under a target directory, posting text
 * progress messages to an Android Handler as bytes are copied. zip and zip2 open the output stream
 * chain and hand the per-file work to the recursive zipEntry or to the loop in zipMultiFile. unzip
 * walks the entries, checks each target path with entryFile and copies file contents in
 * unzipEntry. All of these share the static procSize counter: each public method resets it, the
 * copy loops add every byte moved, and the percentage shown is procSize over the caller's
 * sizePack.
 */
package com.obbebex.android.hermione.utils;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CompressionUtilV2 {
    /**
     * Level 0 sets the deflater to its no-compression level, so the archive is roughly as large as
     * its input.
     */
    private final static int COMPRESSION_LEVEL = 0;                         /** 압축 레벨 */
    /**
     * Each read moves at most this many bytes; because a message is posted on every 41st read,
     * full reads give one message per 41 × 2048 = 83,968 bytes.
     */
    private final static int BUFFER_SIZE = 2048;
    /**
     * Bytes copied so far in the current operation, shared by every method here; the public
     * methods zero it so each archive's percentage starts from 0.
     */
    static long procSize = 0;

    /**
     * 지정된 파일 또는 디렉토리를 압축한다.
     *
     * @param sourcePath 압축할 파일 또는 디렉토리
     * 서브 디렉토리가 존재하면 재귀적으로 하위 디렉토리를 모두 압축한다.
     * @param zipFileTemp 압축파일의 경로
     * @throws Exception
     */
    public static void zip(String sourcePath, File zipFileTemp, byte[] compPrefix, int count, int total, long sizePack, Handler handler) throws Exception {
        File sourceFile = new File(sourcePath);
        // A path that is neither a file nor a directory, such as a missing one, is rejected before
        // the output file is created.
        if(!sourceFile.isFile() && !sourceFile.isDirectory()) {
            throw new Exception("압축 대상의 파일을 찾을 수가 없습니다. \n" + sourcePath);
        }

        procSize=0;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ZipOutputStream zos = null;

        try {
            Log.e("BackupProc", "zipFile:" + zipFileTemp);
            fos = new FileOutputStream(zipFileTemp);
            // The prefix goes straight to the file ahead of any zip data, so the first zip header
            // starts at offset compPrefix.length.
            fos.write(compPrefix);
            fos.flush();
            bos = new BufferedOutputStream(fos);

            zos = new ZipOutputStream(bos);
            zos.setLevel(COMPRESSION_LEVEL);

            // sourcePath is passed both as the starting file and as the base, so every entry name
            // is relative to it.
            zipEntry(sourceFile, sourcePath, zos, count, total, sizePack, handler);
            // finish writes the central directory; the finally block then closes the streams
            // whether or not zipping failed.
            zos.finish();
        }
        finally {
            if (zos != null) {
                zos.close();
            }
            if (bos != null) {
                bos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * 압축 파일에 압축 대상 파일을 쓴다.
     *
     * @param sourceFile 압축할 파일
     * @param sourcePath 압축 기준 경로
     * @param zos   ZipOutputStream
     * @throws Exception
     */
    private static void zipEntry(File sourceFile, String sourcePath,
            ZipOutputStream zos, int count, int total, long sizePack, Handler handler) throws Exception {

        // sourceFile 이 디렉토리인 경우 하위 파일 리스트 가져와 재귀 호출
        if(sourceFile.isDirectory()) {
            // metadata file 제외
            if(sourceFile.getName().equalsIgnoreCase(".metadata") == true) {
                // A directory named .metadata, in any letter case, is skipped together with
                // everything under it.
                return;
            }

            // Children are recursed into with the same sourcePath, so nested files keep names
            // relative to the top-level source.
            File[] fileArray = sourceFile.listFiles();
            for(int i=0; i<fileArray.length; i++) {
                zipEntry(fileArray[i], sourcePath, zos, count, total, sizePack, handler);
            }
        }
        // sourcehFile 이 디렉토리가 아닌 경우
        else {
            BufferedInputStream bis = null;
            try {
                String sFilePath = sourceFile.getPath();
                // Entry names are paths relative to sourcePath without the leading separator, e.g.
                // sourcePath "/data/bak" and file "/data/bak/db/a.db" give "db/a.db". Every file
                // must therefore lie under sourcePath.
                // A single source file is stored under its own name.
                String zipEntryName = sFilePath.length() > sourcePath.length()
                        ? sFilePath.substring(sourcePath.length()+1, sFilePath.length())
                        : sourceFile.getName();
                Log.e("Compress", zipEntryName);

                bis = new BufferedInputStream(new FileInputStream(sourceFile));

                ZipEntry zentry = new ZipEntry(zipEntryName);
                zentry.setTime(sourceFile.lastModified());
                // The entry must be opened before its bytes are written; closeEntry below ends it
                // before the next file starts.
                zos.putNextEntry(zentry);

                byte[] buffer = new byte[BUFFER_SIZE];
                int cnt = 0, procSizePer = 0;
                // procSizePer counts reads, not bytes; once it passes 40 a message is posted and
                // it restarts at 0, so the 41st, 82nd and later reads report.
                while ((cnt = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zos.write(buffer, 0, cnt);
                    procSize+=cnt;
                    procSizePer++;
                    if(procSizePer > 40){
                        Message msg = new Message();
                        msg.what = 0;
                        // Example: procSize 512,000 and sizePack 1,024,000 give 500 / 1000 × 100 =
                        // "50.00%"; sizePack 0 makes the float division give "Infinity" or "NaN".
                        msg.obj = "Backup progressing...\n" + count + " / " + total + "\n" + String.format("%.2f", (double) (procSize/1024f)/(sizePack/1024f)*100.0) + "%";
                        handler.sendMessage(msg);
                        procSizePer = 0;
                    }
                }
                zos.closeEntry();
            }
            finally {
                if (bis != null) {
                    // The input is closed even when reading or writing fails, and the exception
                    // then propagates to zip.
                    bis.close();
                }
            }
        }
    }

    /**
     * multifile zip
     *
     * @param sourcePath 압축할 파일들의 기준 경로
     * @param sourceFile 압축할 파일들
     * @param zipFileTemp 압축파일의 경로
     * @throws Exception
     */
    public static void zip2(String sourcePath, File[] sourceFile, File zipFileTemp, byte[] compPrefix, int count, int total, long sizePack, Handler handler)
            throws Exception {
        // Unlike zip, the inputs are not checked first; a missing file fails when its
        // FileInputStream is opened.
        procSize=0;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ZipOutputStream zos = null;

        try {
            Log.e("BackupProc", "zipFile:" + zipFileTemp);
            fos = new FileOutputStream(zipFileTemp);
            fos.write(compPrefix);
            fos.flush();
            bos = new BufferedOutputStream(fos);

            zos = new ZipOutputStream(bos);
            zos.setLevel(COMPRESSION_LEVEL);

            // The files are written in array order; directories are not expanded here, only the
            // given files become entries.
            zipMultiFile(sourceFile, sourcePath, zos, count, total, sizePack, handler);
            zos.finish();
        }
        finally {
            if (zos != null) {
                zos.close();
            }
            if (bos != null) {
                bos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Adds each given file as one entry named by its path relative to sourcePath, copying it in
     * BUFFER_SIZE chunks and posting progress as zipEntry does.
     */
    private static void zipMultiFile(File[] sourceFile, String sourcePath,
            ZipOutputStream zos, int count, int total, long sizePack, Handler handler) throws Exception {

        BufferedInputStream bis = null;
        for(int i=0;i<sourceFile.length; i++){
            try {
                File tempFile = sourceFile[i];
                Log.e("BackupProc", "sourceFile: " + tempFile.length() / 1024 + "KB :" + tempFile.getAbsolutePath());
                String sFilePath = tempFile.getPath();
                // Every path must start with sourcePath plus one separator; "/data/bak" and
                // "/data/bak/a.db" give "a.db". A path shorter than sourcePath plus one character
                // throws StringIndexOutOfBoundsException.
                String zipEntryName = sFilePath.substring(sourcePath.length() + 1, sFilePath.length());

                bis = new BufferedInputStream(new FileInputStream(tempFile));

                ZipEntry zentry = new ZipEntry(zipEntryName);
                zentry.setTime(tempFile.lastModified());
                zos.putNextEntry(zentry);

                byte[] buffer = new byte[BUFFER_SIZE];
                int cnt = 0, procSizePer = 0;
                while ((cnt = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zos.write(buffer, 0, cnt);
                    procSize+=cnt;
                    procSizePer++;
                    if(procSizePer > 40){
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = "Backup progressing...\n" + count + " / " + total + "\n" + String.format("%.2f", (double) (procSize/1024f)/(sizePack/1024f)*100.0) + "%";
                        handler.sendMessage(msg);
                        procSizePer = 0;
                    }
                }
                zos.closeEntry();
            }
            finally {
                if (bis != null) {
                    bis.close();
                }
            }
        }
    }

    /**
     * Resolves entryName under baseDir and throws IOException unless the canonical result is
     * baseDir itself or lies inside it. Example: baseDir "/sdcard/r" with "../x" resolves to
     * "/sdcard/x" and is refused. The trailing separator in the prefix keeps "/sdcard/rx" from
     * passing as inside "/sdcard/r".
     */
    private static File entryFile(File baseDir, String entryName) throws IOException {
        File file = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return file;
    }

    /**
     * zip 입력 스트림의 엔트리들을 대상 디렉토리 아래에 푼다.
     */
    public static void unzip(FileInputStream inputZip, File toLocation, Handler handler, long sizePack, int count, int total ) throws Exception{
        Log.e("ImportProc", "targetDir:" + toLocation);
        // Counting restarts so the percentage reflects only bytes extracted in this call.
        procSize = 0;
        ZipInputStream zipInput = null;
        try{
            zipInput = new ZipInputStream(inputZip);
            ZipEntry entry = null;
            // getNextEntry positions the stream at the next entry's data and returns null after
            // the last one, ending the loop.
            while(!((entry=zipInput.getNextEntry()) == null)){
                String sError = "****\ntargetFile:\n";

                String strEntry = entry.getName();
                // Every entry name is checked before any directory or file is created for it.
                File currFile = entryFile(toLocation, strEntry);
                Log.i("ImportProc", sError + currFile.getAbsolutePath());
                if(entry.isDirectory()){
                    currFile.mkdirs();
                }else{
                    // Parent directories are created first because an archive need not list them
                    // as separate entries.
                    File parent = new File(currFile.getParent());
                    parent.mkdirs();
                    CompressionUtilV2.unzipEntry(zipInput, currFile, handler, sizePack, count, total);
                }
            }
        }finally{
            if(zipInput != null){
                // Both the zip stream and the caller's inputZip are closed here, so the caller
                // must not reuse inputZip afterwards.
                zipInput.close();
            }
            if (inputZip != null) {
                inputZip.close();
            }
        }
    }


     /**
     * 현재 zip 엔트리의 내용을 대상 파일에 쓴다.
     * @throws Exception
     */
    protected static File unzipEntry(ZipInputStream zipInputStream, File currFile, Handler handler, long sizePack, int count, int total)
            throws Exception{
        FileOutputStream fos = null;
        try{
            // target file tempFile create
            if(currFile.exists()){
                // An existing file is removed first; the new output stream then writes the entry's
                // bytes from the start.
                currFile.delete();
            }

            fos = new FileOutputStream(currFile);
            int bufferSize = 2048;
            byte[] buffer = new byte[bufferSize];
            int length = 0;
            int procSizePer = 0;
            // zip outputstream 을 읽어가며 target file 에 write
            while((length = zipInputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
                procSizePer++;
                procSize+=length;
                if(procSizePer > 40){
                    Message msg = new Message();
                    msg.what = 0;
                    // Same formula as the backup messages; procSize counts extracted bytes, so
                    // sizePack should be the total uncompressed size for the percentage to reach
                    // 100.
                    double percentage = (double) (procSize/1024f)/(sizePack/1024f)*100.0;
                    msg.obj = "Import progressing...\n" + count + " / " + total + "\n" + String.format("%.2f", percentage) + "%";
                    handler.sendMessage(msg);
                    procSizePer = 0;
                }
            }
        }
        finally{
            if(fos != null){
                fos.close();
            }
        }

        // The returned file is the same object that was passed in, now holding the entry's
        // contents.
        return currFile;
    }

}

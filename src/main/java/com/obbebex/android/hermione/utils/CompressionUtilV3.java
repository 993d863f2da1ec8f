/*
 * Creates and restores backup archives while reporting progress to an Android Handler. zip walks a
 * file or directory tree and adds each file to an AES-encrypted zip through AesZipFileEncrypter,
 * after caller-supplied prefix bytes; zip2 writes an unencrypted zip from a given list of files.
 * One unzip overload restores an unencrypted zip stream, the other an AES archive, choosing a JCA
 * or BC decrypter from a major and minor version pair. Every extraction target passes through
 * entryFile, which refuses paths that leave the destination directory. The static procSize counter
 * is reset by each public method and advanced by the unencrypted copy loops to compute
 * percentages.
 */
package com.obbebex.android.hermione.utils;

import android.os.Handler;
import android.os.Message;

import com.obbebex.winzipaes.AesZipFileDecrypter;
import com.obbebex.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESDecrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;
import de.idyl.winzipaes.impl.AESDecrypterJCA;
import de.idyl.winzipaes.impl.AESEncrypterBC;
import de.idyl.winzipaes.impl.ExtZipEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CompressionUtilV3 {
    /**
     * Used only by zip2's ZipOutputStream; level 0 stores data without shrinking it.
     */
    private final static int COMPRESSION_LEVEL = 0;                         /** 압축 레벨 */
    private final static int BUFFER_SIZE = 2048;
    /**
     * Bytes copied so far in the current operation, shared across methods; each public method sets
     * it back to 0 before starting.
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
    public static void zip(String sourcePath, File zipFileTemp,
            byte[] compPrefix, int count, int total, long sizePack, Handler handler)
        throws Exception
    {
        File sourceFile = new File(sourcePath);
        // A path that is neither a file nor a directory stops the backup before the output file is
        // created.
        if(!sourceFile.isFile() && !sourceFile.isDirectory()) {
            throw new Exception("압축 대상의 파일을 찾을 수가 없습니다. \n" + sourcePath);
        }

        // The Bouncy Castle based encrypter is always used for writing, whatever decrypter a later
        // restore picks.
        AESEncrypterBC aesEncrypter = new AESEncrypterBC();
        procSize=0;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        AesZipFileEncrypter aesEnc = null;

        try {
            Log.e("BackupProc", "zipFile:" + zipFileTemp + " sourcePath:" + sourcePath + "  sourceFile"+sourceFile);
            fos = new FileOutputStream(zipFileTemp);
            // Prefix bytes are written unencrypted before any archive data, so the zip begins at
            // offset compPrefix.length.
            fos.write(compPrefix);
            fos.flush();
            bos = new BufferedOutputStream(fos);

            // [AES ZIP]
            aesEnc = new AesZipFileEncrypter(bos, aesEncrypter);

            // Every file is added through aesEnc; aesEnc.close completes the archive before bos
            // and fos are closed in the finally block.
            zipEntry(sourceFile, sourcePath, aesEnc, count, total, sizePack, handler);
            aesEnc.close();
        }
        finally {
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
     * @param aesEnc   AesZipFileEncrypter
     * @throws Exception
     */
    private static void zipEntry(File sourceFile, String sourcePath,
            AesZipFileEncrypter aesEnc, int count, int total, long sizePack, Handler handler) throws Exception {

        // sourceFile 이 디렉토리인 경우 하위 파일 리스트 가져와 재귀 호출
        if(sourceFile.isDirectory()) {
            // metadata file 제외
            if(sourceFile.getName().equalsIgnoreCase(".metadata") == true) {
                // A directory named .metadata, in any letter case, is left out with all of its
                // contents.
                return;
            }

            // Children reuse the top-level sourcePath, so nested files get names such as "db/a.db"
            // under "/data/bak".
            File[] fileArray = sourceFile.listFiles();
            for(int i=0; i<fileArray.length; i++) {
                zipEntry(fileArray[i], sourcePath, aesEnc, count, total, sizePack, handler);
            }
        }
        // sourcehFile 이 디렉토리가 아닌 경우
        else {
            BufferedInputStream bis = null;
            try {
                String sFilePath = sourceFile.getPath();
                // Names are relative to sourcePath without the leading separator; when sourcePath
                // is itself a file, the name is just that file's name.
                String zipEntryName = sFilePath.length() > sourcePath.length() ?
                    sFilePath.substring(sourcePath.length()+1, sFilePath.length()) : sourceFile.getName();
                Log.e("Compress", zipEntryName);

                ExtZipEntry zentry = new ExtZipEntry(zipEntryName);
                zentry.setTime(sourceFile.lastModified());
                bis = new BufferedInputStream(new FileInputStream(sourceFile));
                // add reads the whole stream and encrypts it under a fixed password string, the
                // same one extraction passes; the progress arguments are handed on to it.
                aesEnc.add(zipEntryName, bis, "AES_ZIP_PASSWORD", count, total, sizePack, handler);//[AES ZIP]
            }
            finally {
                if (bis != null) {
                    // Closed after add returns or throws, so a failed file does not leave its
                    // input open.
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
        // Despite sitting beside the AES zip, this path writes an unencrypted zip through
        // ZipOutputStream.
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

            // Only the listed files become entries, in array order; directories in the array are
            // not expanded.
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
     * Copies each file into its own entry in BUFFER_SIZE chunks, posting a progress message on
     * every 41st read.
     */
    private static void zipMultiFile(File[] sourceFile, String sourcePath,
            ZipOutputStream zos, int count, int total, long sizePack, Handler handler) throws Exception {

        BufferedInputStream bis = null;
        for(int i=0;i<sourceFile.length; i++){
            try {
                File tempFile = sourceFile[i];
                Log.e("BackupProc", "sourceFile: " + tempFile.length() / 1024 + "KB :" + tempFile.getAbsolutePath());
                String sFilePath = tempFile.getPath();
                // Each path must begin with sourcePath and one separator; "/data/bak/a.db" under
                // "/data/bak" becomes "a.db", and a shorter path throws
                // StringIndexOutOfBoundsException.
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
                        // Example: procSize 256,000 and sizePack 1,024,000 give 250 / 1000 × 100 =
                        // "25.00%".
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
     * Throws IOException unless the canonical path of entryName under baseDir equals baseDir or
     * starts with baseDir plus a separator; "../x" under "/sdcard/r" resolves to "/sdcard/x" and
     * is refused, and the separator stops "/sdcard/rx" from matching.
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
        // Counting restarts so the percentage covers only this extraction.
        procSize = 0;
        ZipInputStream zipInput = null;
        try{
            zipInput = new ZipInputStream(inputZip);
            ZipEntry entry = null;
            // Ends when getNextEntry returns null after the last entry.
            while(!((entry=zipInput.getNextEntry()) == null)){
                String sError = "****\ntargetFile:\n";

                String strEntry = entry.getName();
                // The path check runs before mkdirs or any file write for the entry.
                File currFile = entryFile(toLocation, strEntry);
                Log.i("ImportProc", sError + currFile.getAbsolutePath());
                if(entry.isDirectory()){
                    currFile.mkdirs();
                }else{
                    // Parents are created because the archive may hold file entries without their
                    // directory entries.
                    File parent = new File(currFile.getParent());
                    parent.mkdirs();
                    CompressionUtilV3.unzipEntry(zipInput, currFile, handler, sizePack, count, total);
                }
            }
        }finally{
            if(zipInput != null){
                zipInput.close();
            }
            if (inputZip != null) {
                // The caller's stream is closed as well, so it belongs to this method once passed
                // in.
                inputZip.close();
            }
        }
    }

    // with BC, JCA
    public static void unzip(File inputZip, File toLocation, Handler handler, long sizePack
            , int count, int total
            , long aesProp, int majorVersion, int minorVersion) throws Exception{
        Log.e("ImportProc", "targetDir:" + toLocation);
        procSize = 0;
        AESDecrypter aesDecrypter = null;

        // Version 7.0 to 7.2 selects the JCA decrypter; 7.3 and above, and any other major such as
        // 8.0 or 6.5, select BC.
        if(majorVersion == 7) {
            if(minorVersion <= 2) {
                Log.e("ImportProc", "major:" + majorVersion + " minor:" + minorVersion + " [JCA]");
                aesDecrypter = new AESDecrypterJCA();   // unzip for JCA
            }
            else {
                Log.e("ImportProc", "major:" + majorVersion + " minor:" + minorVersion + " [BC]");
                aesDecrypter = new AESDecrypterBC();    // unzip for BC
            }
        }
        else{
            Log.e("ImportProc", "major:" + majorVersion + " minor:" + minorVersion + " [BC]");
            aesDecrypter = new AESDecrypterBC();    // unzip for BC
        }

        // aesProp is passed to the decrypter's constructor as given; this method does not inspect
        // it.
        AesZipFileDecrypter azfd = new AesZipFileDecrypter(inputZip, aesDecrypter, aesProp);
        try {
        // The entry list is read up front, and entries are then extracted one by one in list
        // order.
        List<ExtZipEntry> result = azfd.getEntryList();
        for(int i=0; i<result.size(); i++) {
            ExtZipEntry myEntry = result.get(i);
            Log.e("ImportProc", "zipEntry:" + myEntry);
            // Null entries in the list are skipped rather than failing the restore.
            if(myEntry != null) {
                String fileNameToUnzip = myEntry.getName();
                Log.e("ImportProc", "zipEntry:" + myEntry + "  fileNameToUnzip:" + fileNameToUnzip);
                // Each name is checked against toLocation before anything is created on disk.
                File currFile = entryFile(toLocation, fileNameToUnzip);
                if(myEntry.isDirectory() == true){
                    currFile.mkdirs();
                }else{
                    File parent = new File(currFile.getParent());
                    parent.mkdirs();
                    // Extraction uses the same fixed password string that zip passed to add.
                    azfd.extractEntry(myEntry, currFile, "AES_ZIP_PASSWORD");
                }
            }
        }
        } finally {
            // The decrypter is closed even when an entry check or extraction throws.
            azfd.close();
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
                // An existing target is deleted first, and the output stream then writes the
                // entry's bytes from the start.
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
                    // procSize counts extracted bytes, so the figure reaches 100 only when
                    // sizePack is the total uncompressed size.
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

        // Returns the same File that was passed in, now holding the entry's contents.
        return currFile;
    }

}

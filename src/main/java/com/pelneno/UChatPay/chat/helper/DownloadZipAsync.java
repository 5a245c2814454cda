/*
 * Downloads one URL into a folder under external storage at UChat/<type>, picking the target path
 * from the URL's last segments, and reports progress and the outcome through
 * OnZipDownloadTaskCompleteListener. The constructor creates that folder and starts the task on
 * the thread pool, passing the type and the URL as its two parameters. When the background copy
 * publishes "100", onProgressUpdate on the UI thread does one of two things. For names containing
 * ".zip" it starts UnZipAsynctask, which extracts the archive, deletes it and then reports; for
 * any other name it reports success at once. The urls list holds that single URL, and later steps
 * split it again to recover the file name.
 */
package com.pelneno.UChatPay.chat.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadZipAsync extends AsyncTask<String, String, String> {

    URL url;
    ArrayList<String> urls = new ArrayList<>();
    /**
     * zip_path starts as the type folder; the extraction steps overwrite it with the full archive
     * path.
     */
    String zipFile_type, zip_path;
    Context context;
    public OnZipDownloadTaskCompleteListener callBack;
    /**
     * Holds "true" or "false" as the value returned from doInBackground.
     */
    String result = "";
    ProgressDialog progressDialog;

    public DownloadZipAsync(Context context, String url_str, String zipFile_type, OnZipDownloadTaskCompleteListener callBack) {
        this.context = context;
        this.zipFile_type = zipFile_type;
        this.callBack = callBack;
        urls.add(url_str);

        // With type "stickers" this is <external storage>/UChat/stickers; mkdirs also creates
        // UChat if it is missing.
        zip_path = Environment.getExternalStorageDirectory() + File.separator +
                "UChat" + File.separator + this.zipFile_type;
        File filess = new File(zip_path);
        if (!filess.isDirectory()) {
            filess.mkdirs();
        }

        // With a null context the task is never started and the listener is never called.
        if (this.context != null) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zipFile_type, url_str);
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... sUrl) {
        String zip = sUrl[0];
        InputStream input = null;
        OutputStream output = null;
        try {
            // Parameter order follows the constructor's executeOnExecutor call: sUrl[0] is the
            // type and sUrl[1] the URL.
            String url_path = sUrl[1];
            URL url = new URL(url_path);
            URLConnection conection = url.openConnection();
            conection.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lenghtOfFile = conection.getContentLength();
            // download the file
            input = new BufferedInputStream(url.openStream());
            // The file name is the last "/" segment, so a URL ending in …/p12/abc_thumbnail.png
            // gives "abc_thumbnail.png".
            String filename = url_path.split("/")[url_path.split("/").length - 1];

            // The ".zip" test runs first, so a name containing both ".zip" and "_thumbnail" is
            // treated as an archive and written straight into UChat/<type>.
            if (filename.contains(".zip")) {
                output = new FileOutputStream(Environment.getExternalStorageDirectory() + File.separator + "UChat" + File.separator + this.zipFile_type + File.separator + filename);
            } else if (filename.contains("_thumbnail")) {
                String path = Environment.getExternalStorageDirectory() + File.separator + "UChat" + File.separator + this.zipFile_type;
                File filess = new File(path);
                if (!filess.isDirectory()) {
                    filess.mkdirs();
                }

                // The parent segment names a subfolder, so the example above is written to
                // UChat/<type>/p12/abc_thumbnail.png.
                String name = url_path.split("/")[url_path.split("/").length - 2];
                path = path + File.separator + name;
                File filese = new File(path);
                if (!filese.isDirectory()) {
                    filese.mkdirs();
                }
                // The empty .nomedia file goes into the type folder, not the p12 subfolder;
                // FileWriter creates it or truncates it.
                File myFile = new File(filess, ".nomedia");
                FileWriter writer = new FileWriter(myFile);
                writer.flush();
                writer.close();

                path = Environment.getExternalStorageDirectory() + File.separator + "UChat" + File.separator + this.zipFile_type + File.separator + name;

                output = new FileOutputStream(path + File.separator + filename);
            } else {
                String path = Environment.getExternalStorageDirectory() + File.separator + "UChat" + File.separator + this.zipFile_type + File.separator + "individual";
                File filess = new File(path);
                if (!filess.isDirectory()) {
                    filess.mkdirs();
                }
                String name = url_path.split("/")[url_path.split("/").length - 2];
                path = path + File.separator + name;
                File filese = new File(path);
                if (!filese.isDirectory()) {
                    filese.mkdirs();
                }
                File myFile = new File(filess, ".nomedia");
                FileWriter writer = new FileWriter(myFile);
                writer.flush();
                writer.close();

                path = Environment.getExternalStorageDirectory() + File.separator + "UChat" + File.separator + this.zipFile_type + File.separator + "individual" + File.separator + name;
                output = new FileOutputStream(path + File.separator + filename);
            }


            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // Progress is published per 1024-byte chunk as a percent of Content-Length, when that
            // is known. For example, 256000 of 512000 bytes read gives "50". "100" is published
            // only after the file is closed, and it triggers completion in onProgressUpdate.
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                // publishing the progress....
                if (lenghtOfFile > 0 && (total * 100) / lenghtOfFile < 100) {
                    String str = "" + (int) ((total * 100) / lenghtOfFile);

                    publishProgress(str);
                }
            }
            // flushing output
            output.close();
            input.close();
            // This value drives completion: onProgressUpdate reacts to it by starting the unzip or
            // by calling the listener with success.
            publishProgress("100");
            result = "true";
        } catch (Exception e) {
            e.printStackTrace();
            result = "false";
            // The failure callback runs here on the background thread, because onPostExecute does
            // nothing with the returned string.
            callBack.onDownloadTaskComplete(false, this.zipFile_type);
        } finally {
            // These close whatever the try left open when an exception skipped the explicit close
            // calls; either may still be null if its stream was never created.
            closeQuietly(input);
            closeQuietly(output);
        }
        return result;

    }

    /**
     * Resolves an entry name under baseDir and throws IOException unless its canonical path begins
     * with baseDir's canonical path plus a separator. With base /sd/UChat/t, "a/b.png" passes,
     * while "../x.png" resolves to /sd/UChat/x.png and is rejected, as is a name resolving to the
     * base itself.
     */
    private static File entryFile(File baseDir, String entryName) throws IOException {
        File file = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return file;
    }

    /**
     * Closes a stream while ignoring null and any IOException, so it can run in finally blocks
     * without replacing the original outcome.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Creates UChat/<type>/<dir> and any missing parents; unzip() calls it for directory entries.
     */
    private void _dirChecker(String dir) {

        File f = new File(Environment.getExternalStorageDirectory() + File.separator
                + "UChat" + File.separator + this.zipFile_type + File.separator + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {


        // Values are the decimal strings from doInBackground; exactly 100 means the file is fully
        // written and closed.
        if (Integer.parseInt(values[0]) == 100) {
            // The name comes from the same stored URL that was passed to doInBackground, so the
            // branch chosen here matches where the file was saved.
            String filename = urls.get(0).split("/")[urls.get(0).split("/").length - 1]; //get file name from the url
            if (filename.contains(".zip")) {
                //this means a zip file has been downloaded, so i start the unziping
                new UnZipAsynctask().execute();

            } else if (filename.contains("_thumbnail")) {
                //if a thumpnail image is downloaded then it auto stored into its specified directory
                //no need to unzip it
                callBack.onDownloadTaskComplete(true, this.zipFile_type);
            } else {
                //if a component file is downloaded then it auto stored into its specified directory (without unzipping step)
                //no need to unzip it
                callBack.onDownloadTaskComplete(true, this.zipFile_type);
            }
        } else {
            // Progress that reaches the listener is always below 100, since 100 is handled as
            // completion above.
            callBack.onDownloadTaskprogress(Integer.parseInt(values[0]), this.zipFile_type);
        }
    }

    @Override
    protected void onPostExecute(String file_url) {
    }

    /**
     * Extracts the downloaded archive on its own background thread and reports the result through
     * the listener from onPostExecute on the UI thread.
     */
    private class UnZipAsynctask extends AsyncTask<Void, Integer, Integer> {
        private String _zipFile;
        private String _location;

        private int per = 0;

        @Override
        protected Integer doInBackground(Void... arg0) {
            ZipInputStream zipInputStream = null;
            try {
                InputStream inputStream;
                // Rebuilds the archive path from the URL and stores it in the outer zip_path
                // field.
                String filename = urls.get(0).split("/")[urls.get(0).split("/").length - 1]; //get file name from the url
                zip_path = Environment.getExternalStorageDirectory() + File.separator + "UChat" + File.separator + zipFile_type + File.separator + filename;
                inputStream = new FileInputStream(zip_path);
                zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));

                // Strips the last extension: "pack7.zip" gives "pack7", and a name with no dot
                // stays as it is.
                String name = filename.replaceFirst("[.][^.]+$", "");
                String path = Environment.getExternalStorageDirectory() + File.separator + "UChat" + File.separator + zipFile_type + File.separator + name;
                File filess = new File(path);
                if (!filess.isDirectory()) {
                    filess.mkdirs();
                }
                File myFile = new File(filess, ".nomedia");
                FileWriter writer = new FileWriter(myFile);
                writer.flush();
                writer.close();

                // Entries resolve against the type folder, not the pack7 folder made above, so
                // each entry's own path decides its subfolder; for example "pack7/a.png" lands in
                // UChat/<type>/pack7/a.png.
                File baseDir = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "UChat" + File.separator + zipFile_type);
                ZipEntry zipEntry = null;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    if (zipEntry.isDirectory()) {
                        // directory entries are skipped
                    } else {
                        // entryFile throws for an entry that resolves outside the type folder. The
                        // catch then returns 0, leaving the archive and any entries already
                        // written in place.
                        FileOutputStream fileout = new FileOutputStream(entryFile(baseDir, zipEntry.getName()));
                        try {
                            int buffer;
                            // read() returns one byte per call and returns -1 at the end of the
                            // current entry, not the end of the whole archive.
                            while ((buffer = zipInputStream.read()) != -1) {
                                fileout.write(buffer);
                            }
                            zipInputStream.closeEntry();
                        } finally {
                            fileout.close();
                        }

                    }
                }
                zipInputStream.close();
                File zipFile = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "UChat" + File.separator + zipFile_type + File.separator + filename);
                // The archive is removed only after every entry has been read without an
                // exception.
                if (zipFile.exists()) {
                    zipFile.delete();
                }

            } catch (Exception e) {
                return 0;
            } finally {
                closeQuietly(zipInputStream);
            }
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // 1 means extraction finished; 0 comes from the catch in doInBackground.
            if (result == 1) {
                callBack.onDownloadTaskComplete(true, zipFile_type);
            } else {
                callBack.onDownloadTaskComplete(false, zipFile_type);
            }
        }
    }

    /**
     * Extracts synchronously on the calling thread into the same type folder. On failure it calls
     * the listener with false; on success it calls nothing.
     */
    private void unzip() {
        try {
            FileInputStream inputStream;
            ZipInputStream zipInputStream;
            String filename = urls.get(0).split("/")[urls.get(0).split("/").length - 1];
            zip_path = Environment.getExternalStorageDirectory() + File.separator + "UChat" + File.separator + zipFile_type + File.separator + filename;
            inputStream = new FileInputStream(zip_path);
            zipInputStream = new ZipInputStream(inputStream);

            File baseDir = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "UChat" + File.separator + zipFile_type);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    // Called only for its check, so a directory entry pointing outside the type
                    // folder throws before _dirChecker creates anything.
                    entryFile(baseDir, zipEntry.getName());
                    _dirChecker(zipEntry.getName());
                } else {
                    FileOutputStream fileout = new FileOutputStream(entryFile(baseDir, zipEntry.getName()));
                    int buffer;
                    while ((buffer = zipInputStream.read()) != -1) {
                        fileout.write(buffer);
                    }
                    zipInputStream.closeEntry();
                    fileout.close();

                }
            }
            zipInputStream.close();
            File zipFile = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "UChat" + File.separator + zipFile_type + File.separator + filename);
            if (zipFile.exists()) {
                zipFile.delete();
            }

        } catch (Exception e) {
            callBack.onDownloadTaskComplete(false, zipFile_type);
        }
    }

    /**
     * Both methods receive the type given to the constructor, so one listener can tell which
     * download a call refers to.
     */
    public interface OnZipDownloadTaskCompleteListener {
        void onDownloadTaskComplete(boolean result, String zipfile_type);

        /**
         * progress is a percentage from 0 to 99, computed in doInBackground.
         */
        void onDownloadTaskprogress(int progress, String zipfile_type);
    }

}

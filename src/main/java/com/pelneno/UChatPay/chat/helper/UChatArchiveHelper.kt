/*
 * Packs a directory tree into a zip archive and unpacks an archive into a directory, calling an
 * ArchiveListener when each operation ends. Packing recurses depth first and writes every entry
 * into one shared ZipOutputStream, so each folder entry comes before its contents. Unpacking
 * streams entries in archive order and writes each file as soon as its entry is reached.
 */
package com.pelneno.UChatPay.chat.helper

import android.util.Log

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class UChatArchiveHelper {
    companion object {
        fun initZipDirectory(sourcePath: String, zipFile: String, listener: ArchiveListener) : String {
            Log.d("ArchiveHelper", "init zip folder")

            val sourceFiles = File(sourcePath)
            val fos =
                ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile)))
            // The listener fires inside use, before the stream is closed and the archive's final
            // bytes are written.
            fos.use {
                zipFiles(
                    fos,
                    sourceFiles,
                    ""
                )
                listener.onCompleted()
            }

            return zipFile
        }

        private fun zipFiles(
            zos: ZipOutputStream,
            sourceFile: File,
            parentDirPath: String
        ) {
            val buffer = ByteArray(2048)
            for (f in sourceFile.listFiles()) {
                if (f.isDirectory) {
                    // Paths are relative to the source root, so a top-level "img" gives "img", and
                    // a "thumbs" folder inside it gives "img", separator, "thumbs". The trailing
                    // separator added below is what marks a zip entry as a directory.
                    val dirPath = if (parentDirPath.isEmpty()) f.name else parentDirPath + File.separator + f.name
                    val entry = ZipEntry(dirPath + File.separator)
                    entry.time = f.lastModified()
                    entry.isDirectory
                    entry.size = f.length()
                    Log.i("ArchiveHelper", "Adding Directory: " + f.name)
                    zos.putNextEntry(entry)
                    //call recursively to add the files to the directories
                    zipFiles(zos, f, dirPath)

                } else {
                    // Files whose name contains ".zip" anywhere are not packed, which keeps such
                    // an output file inside the source tree out of its own archive.
                    if (!f.name.contains(".zip")) {
                        val fis = FileInputStream(f)
                        fis.use {
                            BufferedInputStream(fis).use { bis ->
                                val entryName = parentDirPath + File.separator + f.name
                                Log.i("ArchiveHelper", "Adding file: $entryName")
                                val entry = ZipEntry(entryName)
                                entry.time = f.lastModified()
                                entry.isDirectory
                                entry.size = f.length()
                                zos.putNextEntry(entry)
                                var bytesRead: Int
                                bytesRead = bis.read(buffer)

                                // Copies in chunks of up to 2048 bytes until read returns -1, and
                                // putNextEntry closes this entry when the next one starts.
                                while (bytesRead != -1) {
                                    zos.write(buffer, 0, bytesRead)
                                    bytesRead = bis.read(buffer)
                                }
                            }
                        }
                    } else {
                        zos.closeEntry()
                        Log.i("ArchiveHelper", "Skipping file: " + f.name)
                    }
                }
            }
        }

        /**
         * The listener is called from finally, so onCompleted runs even when extraction throws.
         */
        fun unZipFiles(zipFile: File, targetDirectory: File, listener: ArchiveListener) {
            val zis = ZipInputStream(BufferedInputStream(FileInputStream(zipFile)))
            try {
                var ze: ZipEntry?
                var count: Int
                val buffer = ByteArray(8192)
                while (zis.nextEntry.also { ze = it } != null) {
                    val file = File(targetDirectory, ze!!.name)
                    // skip entries that would resolve outside the target directory
                    val targetPath = targetDirectory.canonicalPath
                    val filePath = file.canonicalPath
                    // Canonical paths resolve ".." and links, so an entry such as "../x" lands
                    // outside targetDirectory and is skipped. Requiring the separator keeps a
                    // sibling such as "target2" from matching "target".
                    if (!filePath.startsWith(targetPath + File.separator) && filePath != targetPath) continue
                    // A file entry creates its own parent folder, so files still extract when the
                    // archive has no directory entries.
                    val dir: File? = if (ze!!.isDirectory) file else file.parentFile
                    if (!dir!!.isDirectory && !dir.mkdirs()) throw FileNotFoundException("Failed to ensure directory: " + dir.absolutePath)
                    if (ze!!.isDirectory) continue
                    val fout = FileOutputStream(file)
                    try {
                        // read returns -1 at the end of the current entry, so this loop copies
                        // exactly one entry.
                        while (zis.read(buffer).also { count = it } != -1) fout.write(buffer, 0, count)
                    } finally {
                        fout.close()
                    }
                }
            } finally {
                zis.close()
                listener.onCompleted()
            }

        }
    }

    public interface ArchiveListener {
        fun onCompleted()
    }
}

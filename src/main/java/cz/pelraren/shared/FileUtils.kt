/*
 * File helpers of the shared code. zipFiles packs the files of a folder (and its sub-folders)
 * that pass a filter into one zip archive, with their paths relative to the folder.
 */
package cz.pelraren.shared

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FileUtils {

    /**
     * Writes every file under [directory] for which [filter] answers true into the zip archive
     * [outputFile] (replacing it), entry names relative to [directory] with "/" separators.
     * Throws when the folder is missing or nothing passes the filter, so an empty archive is never
     * left behind; a half-written archive is deleted.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun zipFiles(directory: File, outputFile: File, filter: (File) -> Boolean) {
        if (!directory.isDirectory) {
            throw FileNotFoundException("No folder " + directory.absolutePath)
        }
        val files = directory.walkTopDown()
            .filter { it.isFile && filter(it) }
            .sortedBy { it.path }
            .toList()
        if (files.isEmpty()) {
            throw FileNotFoundException("No files to zip in " + directory.absolutePath)
        }

        outputFile.absoluteFile.parentFile?.mkdirs()
        try {
            ZipOutputStream(FileOutputStream(outputFile)).use { zip ->
                for (file in files) {
                    zip.putNextEntry(ZipEntry(file.relativeTo(directory).invariantSeparatorsPath))
                    FileInputStream(file).use { input -> input.copyTo(zip) }
                    zip.closeEntry()
                }
            }
        } catch (e: IOException) {
            outputFile.delete()
            throw e
        }
    }
}

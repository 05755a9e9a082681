/*
 * Stores one string in a named file under the app's internal files directory. Each filesystem step
 * runs inside QTry.catching and is chained with flatMap. write creates the file if it is missing
 * and then replaces its whole content. read does not create the file, so reading before any write
 * fails.
 */
package com.elnezo.cuebiqsdk.sdk2.storage

import android.content.Context
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import java.io.File

/**
 * It could come handy to have a generic File storage to write string to
 */
class FileStorage private constructor(
    private val fileName: String,
    private val context: Context
) : Storage {

    /**
     * The result of createNewFile is discarded and the file itself is returned, so write proceeds
     * even if another call created the file in between.
     */
    private fun createFileIfNeeded(): QTry<File, ElnezoError> = QTry
        .catching { File(context.filesDir, fileName) }
        .flatMap { file -> QTry.catching { Pair(file, file.exists()) } }
        .flatMap { (file, exists) ->
            if (exists) {
                QTry.succeeded(file)
            } else {
                QTry.catching { file.createNewFile() }.map { file }
            }
        }

    /**
     * Tries to read the entire file.
     */
    override fun read(): QTry<String, ElnezoError> = QTry
        .catching { File(context.filesDir, fileName) }
        .flatMap { file -> QTry.catching { file.readText() } }

    /**
     * writeText overwrites the file, so each write keeps only the latest data.
     */
    override fun write(data: String): QTry<Unit, ElnezoError> = createFileIfNeeded()
        .flatMap { file -> QTry.catching { file.writeText(data) } }

    companion object {
        @JvmStatic
        fun buffer(context: Context) = FileStorage("buffer", context)
    }
}

/*
 * Downloads one or many files over HTTP with Retrofit and reports each step as a Flow of Result
 * values. Each public download call builds a service for host and port, then runs the private
 * downloadFile once per file, which streams the body to disk and emits progress. The order of
 * events is always a Result.Downloading first, then DownloadFile sub-results for each file, then a
 * closing Result.Success with the success count, or Result.Fail if setup throws. All work runs on
 * Dispatchers.IO through flowOn.
 */
package com.alrolor.launchclobotmini.system

import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Holds no state, so one instance can serve any number of concurrent download flows.
 */
class FileDownloader {
    interface DownloadFileService {
        /**
         * Streaming keeps Retrofit from buffering the whole body in memory, so large files are
         * read chunk by chunk from the socket.
         */
        @Streaming
        @GET
        suspend fun download(@Url fileUrl: String) : Response<ResponseBody>
    }

    /**
     * Top-level events describe the whole batch, while DownloadFile wraps per-file events tagged
     * with the file's index and both paths.
     */
    sealed class Result {
        class Downloading(
            val progressMessage: String
        ) : Result()
        class DownloadFile(
            val subResult: SubResult
        ) : Result() {
            /**
             * index is the position in remoteFileArr for batch downloads and always 0 for the
             * single-file call.
             */
            sealed class SubResult(
                val index: Int,
                val remotePath: String,
                val localPath: String
            )
            class Downloading(
                index: Int,
                remotePath: String,
                localPath: String,
                val progressMessage: String
            ) : SubResult(index, remotePath, localPath)
            class Success(
                index: Int,
                remotePath: String,
                localPath: String
            ) : SubResult(index, remotePath, localPath)
            class Fail(
                index: Int,
                remotePath: String,
                localPath: String,
                val errorMessage: String
            ) : SubResult(index, remotePath, localPath)
        }
        /**
         * Emitted even when every file failed, so the collector must check successCount rather
         * than treat it as full success.
         */
        class Success(
            val successCount: Int
        ) : Result()
        class Fail(
            val errorMessage: String
        ) : Result()
    }

    private fun getDownloadService(hostName: String, port: Int)
        = Retrofit
            .Builder()
            .baseUrl("$hostName:$port/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(DownloadFileService::class.java)

    /**
     * Blocks paths that escape the target directory by walking up the canonical parents of
     * localPath until one equals the base.
     */
    private fun isInsideDir(localDir: String, localPath: String): Boolean {
        // The base is everything before the last slash, e.g. "/data/files/" gives "/data/files"; a
        // bare name with no slash falls back to "." and "/x" falls back to "/".
        val baseDir = localDir.substringBeforeLast("/", "").ifEmpty { if (localDir.startsWith("/")) "/" else "." }
        val base = File(baseDir).canonicalFile
        // With base "/data/files", the remote name "../x" resolves to "/data/x", whose parents
        // never reach the base, so the check returns false.
        var parent = File(localPath).canonicalFile.parentFile
        while (parent != null) {
            if (parent == base) return true
            parent = parent.parentFile
        }
        return false
    }

    private suspend fun downloadFile(flow: FlowCollector<Result>, downloadFileService: DownloadFileService, actionIdx: Int, remotePath: String, localPath: String) : Boolean {
        flow.emit(
            Result.DownloadFile(
                Result.DownloadFile.Downloading(actionIdx, remotePath, localPath, "downloading...")
            )
        )

        // Because of @Url, remotePath may be a full URL or a path resolved against the base URL.
        val response = downloadFileService.download(remotePath)
        if (response.isSuccessful) {
            val file = File(localPath)

            // 다운로드 대상 파일 존재하면 삭제
            if (file.exists()) {
                file.delete()
            } else {
                // 대상 디렉토리 체크 -> 존재하면 삭제
                val dirPath = localPath.substringBeforeLast("/")
                val dir = File(dirPath)
                if (dir.exists()) {
                    dir.delete()
                }

                // 대상 디렉토리 없는 경우 생성
                if (!dir.mkdirs() && !dir.exists()) {
                    // The unread body is closed before returning so the HTTP connection is
                    // released.
                    response.body()?.close()
                    flow.emit(
                        Result.DownloadFile(
                            Result.DownloadFile.Fail(actionIdx, remotePath, localPath, "mkdirs() error: ${file.parentFile!!.path}")
                        )
                    )
                    return false
                }
            }

            // The nested use blocks close both the network stream and the file stream even if a
            // write or an emit throws.
            val inputStream = response.body()!!.byteStream()
            inputStream.use { FileOutputStream(file).use { outputStream ->
                val totalBytes = response.body()!!.contentLength()
                val buffer = ByteArray(1024)
                var bytesCopied = 0L
                var bytes = inputStream.read(buffer)
                while (bytes >= 0) {
                    outputStream.write(buffer, 0, bytes)
                    bytesCopied += bytes
                    // For 2,048 of 4,096 bytes this gives 50, shown as "2,048 / 4,096 byte(s)
                    // (50%)".
                    val progress = bytesCopied * 100 / totalBytes
                    // contentLength is -1 when the server sends no length, so only the copied byte
                    // count is shown.
                    val progressMessage = if (totalBytes < 0) "${DecimalFormat("#,###").format(bytesCopied)} byte(s)"
                        else "${DecimalFormat("#,###").format(bytesCopied)} / ${DecimalFormat("#,###").format(totalBytes)} byte(s) ($progress%)"
                    flow.emit(
                        Result.DownloadFile(
                            Result.DownloadFile.Downloading(actionIdx, remotePath, localPath, progressMessage)
                        )
                    )
                    bytes = inputStream.read(buffer)
                }
                outputStream.flush()
            } }
            flow.emit(
                Result.DownloadFile(
                    Result.DownloadFile.Success(actionIdx, remotePath, localPath)
                )
            )
            return true
        } else {
            // A non-2xx response yields a Fail sub-result without touching the local file.
            flow.emit(
                Result.DownloadFile(
                    Result.DownloadFile.Fail(actionIdx, remotePath, localPath, "downloadFileService.downloadFile()")
                )
            )
            return false
        }
    }

    /**
     * Each remote name is appended directly to remoteDir and localDir, so both prefixes need their
     * own trailing separator.
     */
    fun download(hostName: String, port: Int, remoteDir: String, totalSize:Long, remoteFileArr: Array<String>, localDir: String): Flow<Result> = flow {
        try {
            emit(
                Result.Downloading("downloading...")
            )
            var successCount = 0

            val downloadFileService = getDownloadService(hostName, port)

            remoteFileArr.forEachIndexed { index, remoteFile ->
                val remotePath = "$remoteDir$remoteFile"
                val localPath = "$localDir$remoteFile"
                try {
                    // A rejected path is reported as a Fail and skipped; the loop moves on to the
                    // next file.
                    if (!isInsideDir(localDir, localPath)) {
                        emit(
                            Result.DownloadFile(
                                Result.DownloadFile.Fail(index, remotePath, localPath, "invalid local path: $localPath")
                            )
                        )
                        return@forEachIndexed
                    }
                    if (downloadFile(this, downloadFileService, index, remotePath, localPath)) successCount++
                } catch (e: Exception) {
                    // Exceptions from one file are turned into a Fail sub-result so the rest of
                    // the batch still runs.
                    emit(
                        Result.DownloadFile(
                            Result.DownloadFile.Fail(index, remotePath, localPath, e.message ?: e.toString())
                        )
                    )
                }
            }

            emit(Result.Success(successCount))
        } catch (e: Exception) {
            emit(
                Result.Fail(e.message ?: e.toString())
            )
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Same event sequence as the batch form but for one file with index 0 and no directory check
     * on localPath.
     */
    fun download(hostName: String, port: Int, remotePath: String, localPath: String): Flow<Result> = flow {
        try {
            emit(
                Result.Downloading("downloading...")
            )
            var successCount = 0
            val downloadFileService = getDownloadService(hostName, port)
            try {
                if (downloadFile(this, downloadFileService, 0, remotePath, localPath)) successCount++
            } catch (e: Exception) {
                emit(
                    Result.DownloadFile(
                        Result.DownloadFile.Fail(0, remotePath, localPath, e.message ?: e.toString())
                    )
                )
            }
            // successCount here is 1 on success and 0 otherwise, since only one file is attempted.
            emit(Result.Success(successCount))
        } catch (e: Exception) {
            emit(
                Result.Fail(e.message ?: e.toString())
            )
        }
    }.flowOn(Dispatchers.IO)
}

/*
 * Lists the entries of a remote FTP directory on the IO dispatcher without transferring any file
 * contents. download connects, logs in, enters the remote directory and hands the client to
 * downloadListFile. downloadListFile walks whatever the client's current working directory is, so
 * the walk depends on that shared directory state. Entries are collected with their relative
 * paths, and regular file sizes are summed. The flow emits Success with the total and the entries,
 * or Fail if a step throws, and the client is always disconnected.
 */
package com.alrolor.launchclobotmini.system

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile
import org.apache.commons.net.ftp.FTPReply

class DirDownloader {
    /**
     * Lists the client's current directory, and dir is only the path prefix stored with each
     * entry. For example, a subfolder "a" under the start prefix "" yields entries with dir "/a".
     */
    fun downloadListFile(
        ftpClient: FTPClient,
        dir: String,
        dirFtpFileList: MutableList<DirFtpFile>,
        isRecursive: Boolean
    ): Long {
        val ftpFileArr = ftpClient.listFiles()
        var totalSize: Long = 0
        for (ftpFile in ftpFileArr) {
            if (ftpFile.isDirectory) {
                if (isRecursive) {
                    // If the server refuses the change, that subdirectory is skipped with no
                    // entries.
                    if (ftpClient.changeWorkingDirectory(ftpFile.name)) {
                        totalSize += downloadListFile(
                            ftpClient,
                            dir + "/" + ftpFile.name,
                            dirFtpFileList,
                            true
                        )
                        // Returning to the parent keeps the remaining names in ftpFileArr
                        // resolving against the right directory.
                        ftpClient.changeToParentDirectory()
                    }
                } else {
                    // In non-recursive mode, a directory becomes an entry but adds nothing to the
                    // total.
                    dirFtpFileList.add(DirFtpFile(dir, ftpFile))
                }
            } else if (ftpFile.isFile) {
                dirFtpFileList.add(DirFtpFile(dir, ftpFile))
                totalSize += ftpFile.size
            }
        }
        return totalSize
    }

    fun download(
        hostName: String,
        port: Int,
        remoteDir: String,
        isRecursive: Boolean
    ): Flow<Result> = flow {
        val client = FTPClient()
        try {
            client.connect(hostName, port)
            if (!FTPReply.isPositiveCompletion(client.replyCode)) {
                throw RuntimeException("isPositiveCompletion() error")
            }
            if (!client.login("download", "<FTP_PASSWORD>")) {
                throw RuntimeException("login() error")
            }
            // Passive mode is set before listing so the client opens the data connections.
            client.enterLocalPassiveMode()
            if (!client.changeWorkingDirectory(remoteDir)) {
                throw RuntimeException("changeWorkingDirectory() error")
            }
            val dirFtpFileList = ArrayList<DirFtpFile>()
            val totalSize = downloadListFile(client, "", dirFtpFileList, isRecursive)
            emit(Result.Success(totalSize, dirFtpFileList.toTypedArray()))
        } catch (e: Exception) {
            // Falls back to toString when the exception has no message.
            emit(Result.Fail(e.message ?: e.toString()))
        } finally {
            client.disconnect()
        }
    }.flowOn(Dispatchers.IO)

    sealed class Result {
        class Success(val totalSize: Long, val dirFtpFileArr: Array<DirFtpFile>) : Result()
        class Fail(val message: String) : Result()
    }

    data class DirFtpFile(val dir: String, val ftpFile: FTPFile)
}

/*
 * Lists every file under a remote FTP directory tree and reports their combined size as one result
 * on a cold Flow running on the IO dispatcher. download connects, logs in, switches to passive
 * mode and enters the requested directory, then hands that client to the recursive walker. The
 * walker fills one shared list while moving the server's working directory down and back up. Any
 * failure becomes a Fail with the exception's message.
 */
package com.alrolor.launchclobotmini.system

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile
import org.apache.commons.net.ftp.FTPReply

class DirListDownloader {
    /**
     * fullDir is the remote path of the file's folder; dir is that folder relative to the start,
     * empty at the top level and like "/a/b" two levels down.
     */
    data class DirFtpFile(
        val fullDir:String,
        val dir:String,
        val ftpFile:FTPFile)

    sealed class Result {
        class Success(val totalSize:Long, val dirFtpFileArr:Array<DirFtpFile>):Result()
        class Fail(val message:String):Result()
    }

    // Walks the current working directory recursively, collecting files and returning their total size
    private fun downloadDirList(ftpClient: FTPClient, remoteDir:String, dir:String, dirFtpFileList:MutableList<DirFtpFile>): Long {
        val files = ftpClient.listFiles()
        var totalSize = 0L

        for (file in files) {
            if (file.isDirectory) {
                // Subdirectories that cannot be entered are skipped, so their files are neither
                // listed nor counted.
                if (ftpClient.changeWorkingDirectory(file.name)) {
                    totalSize += downloadDirList(ftpClient, "$remoteDir/${file.name}", "$dir/${file.name}", dirFtpFileList)
                    // Going back up keeps the server's working directory in step with remoteDir
                    // for the remaining siblings.
                    ftpClient.changeToParentDirectory()
                }
            } else if (file.isFile) {
                dirFtpFileList.add(DirFtpFile(remoteDir, dir, file))
                totalSize += file.size
            }
        }

        return totalSize
    }

    fun download(remoteDir:String):Flow<Result>{
        return flow {
            val ftpClient = FTPClient()

            try{
                ftpClient.connect("download.example" , FTP.DEFAULT_PORT)
                if (!FTPReply.isPositiveCompletion(ftpClient.replyCode)) {
                    throw RuntimeException( "isPositiveCompletion() error")
                }

                if (!ftpClient.login("download", "FTP_PASSWORD_PLACEHOLDER")) {
                    throw RuntimeException( "login() error")
                }

                ftpClient.enterLocalPassiveMode()
                if (!ftpClient.changeWorkingDirectory(remoteDir)) {
                    throw RuntimeException( "changeWorkingDirectory() error")
                }

                val dirFtpFileList = mutableListOf<DirFtpFile>()
                // The walk starts with an empty relative path, so top-level files get an empty
                // dir.
                val totalSize = downloadDirList(ftpClient, remoteDir, "", dirFtpFileList)
                emit(Result.Success(totalSize, dirFtpFileList.toTypedArray()))

            }catch (e:Exception){
                emit(Result.Fail(e.message ?: e.toString()))
            }finally {
                // Runs after success or failure, so the connection is closed even after a Fail is
                // emitted.
                ftpClient.disconnect()
            }

        }.flowOn(Dispatchers.IO)
    }


}

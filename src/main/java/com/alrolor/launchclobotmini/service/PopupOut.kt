/*
 * Describes which popup to show as a closed set of variants, each carrying the callbacks its
 * buttons invoke; download popups nest their own sealed sub-state, so one variant can move between
 * progress and result views.
 */
package com.alrolor.launchclobotmini.service

///////////////////////////////////////////////////////////////////////////////////////////////////
sealed class PopupOut {
    /**
     * A singleton with no data, meaning no popup is shown.
     */
    object Hide : PopupOut()
    class Alert(val message: String, val onOk: () -> Unit) : PopupOut()
    class QuestionAlert(val message: String, val question:String, val onYes: () -> Unit, val onNo: () -> Unit) : PopupOut()
    /**
     * onOk receives the edited code string.
     */
    class ChangeCode(val code: String, val onOk: (String) -> Unit, val onCancel: () -> Unit) : PopupOut()
    class SelectResourceOrApk(val siteName: String, val onResource: () -> Unit, val onApk: () -> Unit, val onCancel: () -> Unit) : PopupOut()


    class DownloadDir(val subPopupOut: SubPopupOut) : PopupOut() {
        /**
         * Every directory-download sub-state carries the remote path being downloaded.
         */
        sealed class SubPopupOut(val remotePath: String) {
        }
        class Downloading(remotePath:String, val onCancel: () -> Unit) : SubPopupOut(remotePath)
        class Fail(remotePath:String, val errorMessage: String, val onOk: () -> Unit) : SubPopupOut(remotePath)
    }
    class DownloadFile(val subPopupOut: SubPopupOut) : PopupOut() {
        sealed class SubPopupOut {
        }
        class Success(val logArr: Array<String>, val onOk: () -> Unit) : SubPopupOut()
        class Fail(val errorMessage: String, val onOk: () -> Unit) : SubPopupOut()
        class Downloading(val progressMessage: String, val onCancel: () -> Unit) : SubPopupOut()
    }
}

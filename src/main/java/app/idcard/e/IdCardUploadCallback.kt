/*
 * Outcome of an ID-card post: the response body, or a failure message.
 */
package app.idcard.e

interface IdCardUploadCallback {
    fun onSuccess(body: String)
    fun onFailure(reason: String)
}

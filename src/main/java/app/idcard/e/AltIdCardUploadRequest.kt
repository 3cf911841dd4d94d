/*
 * Subclass of IdCardUploadRequest adding nothing: same endpoint, form and delivery.
 */
package app.idcard.e

class AltIdCardUploadRequest : IdCardUploadRequest()

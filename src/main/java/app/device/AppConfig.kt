/*
 * Process-wide settings; serverUrl is prefixed to request paths, which begin with '/'.
 */
package app.device

object AppConfig {

    var appId: String = ""
    var appKey: String = ""

    var gameInfoJson: String? = null

    /** The SDK's server, e.g. https://host:port */
    var serverUrl: String = ""
}

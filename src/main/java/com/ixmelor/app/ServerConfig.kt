package com.ixmelor.app

/**
 * The server part of every backend URL, read in this one place. Each defaults to the address the
 * app ships with; a JVM system property of the same name points it elsewhere, as the tests and the
 * README's start command do for the stand-in backend on 127.0.0.1.
 */
object ServerConfig {
    /** AI and media: chat, image, photo tools, video and link watermark, PPT. */
    val aiServer: String get() = System.getProperty("ixmelor.server.ai", "http://203.0.113.10:3000")

    /** Users, team, wallet, updates and the APK. */
    val userServer: String get() = System.getProperty("ixmelor.server.user", "http://203.0.113.10")

    /** Daily sign-in and the share link. */
    val signServer: String get() = System.getProperty("ixmelor.server.sign", "http://203.0.113.1")
}

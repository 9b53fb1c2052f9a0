package com.raldator.highschooltestbook

/** What the build states about this app; the Android build tools would generate it. */
object BuildConfig {
    /** The version of the maker's SDK this app relies on, shown after the slash on the My tab. */
    const val relyVersion = "1.0.0"
}

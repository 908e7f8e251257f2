// Stand-in for ByteDance's downloader (com.ss.android.socialbase.downloader): the failure thrown
// when the network rule stops a download, kept under the obfuscated name (d.c) the first-commit
// code throws.
package com.ss.android.socialbase.downloader.d;

/**
 * The download may not go on over the current network (the record's h() said no).
 */
public class c extends a {
    public c() {
        super(0, "the download is not allowed on the current network");
    }
}
